/*
 * Runs the timed rest screen between two exercises of one workout, showing the next exercise's
 * name, looping GIF and a 60-second countdown. One CountDownTimer drives the on-screen seconds and
 * the progress bar, and the flags isPaused and isCanceled make it stop itself on its next tick.
 * Pause, info, share and close actions set isPaused, and the continue action builds a fresh timer
 * from timeRemaining. When the countdown ends it may whistle and speak the exercise name, then
 * opens MainActivity13 and clears the task. The left and right arrows skip straight to
 * MainActivity12 or MainActivity13 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Private preferences file where subscription flags are stored as booleans keyed by
     * subscription id; it is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Mis propios dispositivos de prueba
    /**
     * The ejercicio0Name value is only spoken when going back with the left arrow; the other four
     * describe the exercise this screen leads into and feed the title, GIF and detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * The flags are only ever read inside onTick and onStop, so setting one does not stop the
     * timer at once; the timer cancels itself on its next 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, used as the start value when the countdown
     * is rebuilt after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only if the user
     * had not paused it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user who never subscribed gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences subscribesPref = getPreferenceObject();
        return subscribesPref.getBoolean(itemId, false);
    }

    /**
     * Uses commit(), so the write is synchronous and finishes before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean isPurchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_22);
        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory for the view; if the asset cannot be opened,
            // the screen simply shows no animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Pantalla detalle ejercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   // Abrir ventana manual

                // Opening the manual pauses the countdown; it restarts only through the continue
                // button or the onStop/onStart path.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent icont = new Intent(Pause_13.this, DetailActCls.class);

                icont.putExtra("titulo", title);
                icont.putExtra("desc", desc);
                icont.putExtra("gif", gif);
                icont.putExtra("video", video);
                startActivity(icont);
            }
        });

        // Ocultar el banner si está suscrito
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again. Without the monthly flag, the ad loads even if the biyearly or yearly flags are
        // set.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, and both "pito" and "voz" count as on
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60 this is 60000 ms, and the timer ticks every 100 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(Pause_13.this);
            }
        });

        // Se crea el CountDown
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Cancelling from inside onTick is how pausing takes effect, and the last valid
            // remaining time stays in timeRemaining.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining milliseconds onto 0 to 100; for
                    // example 30000 / 600 = 50 and 60000 / 600 = 100.
                    int progressUntilFinishedValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressUntilFinishedValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only when the countdown reaches zero without being cancelled; a whistle and the
            // spoken exercise name come before the exercise screen opens.
            public void onFinish() {
                // Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent icont = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(icont);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity below it in the task, so
                // back from the exercise screen does not return here.
                finishAffinity(); // Fin del todas las actividades
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);  //CANCELAR SOLO RUTINA
        // The close dialog opens first, then the timer is paused; dismissing the dialog does not
        // clear isPaused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown so the rest time does not run out while the chooser is
        // open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by building a new timer rather than restarting the old one, so the remaining
        // time carries over from the last tick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanudar el CountDown con el tiempo restante
                if (countDownTimer != null) {
                    // Cancels any existing timer so two timers never tick at once and race on
                    // timeRemaining and the progress bar.
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's tick and finish logic, so a change to one must also
                // be made to the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressUntilFinishedValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressUntilFinishedValue);
                            timeRemaining = millisUntilFinished;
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
                        Intent icont = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(icont);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Fin del todas las actividades
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the timer itself stops on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Setting isCanceled before leaving keeps the running timer from reaching onFinish and
        // opening MainActivity13 a second time.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise name because the left arrow goes back to
                    // MainActivity12.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent icont = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(icont);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike onFinish, which clears the whole task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and goes to the same screen the countdown would open,
        // without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent icont = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(icont);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the very first start the flag is false, so this only resumes after onStop had stopped
        // a running countdown. It reuses the continue button's click logic, which also speaks the
        // resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused, or the screen was cancelled, nothing is marked for
        // resume, so returning to the app keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks through the close dialog and pauses the countdown
     * meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers create an instance only for that
     * side effect.
     */
    private class DialogCerrarRutina  { // Alerta para cuando se quiere salir de la rutina
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonRewardedVideo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonRewardedVideo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Cerrar
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Sets isCanceled so the paused or still-running timer stops on its next tick and
                // cannot open the exercise screen after leaving.
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    // Returns to Clase9ActivityEntreno12 instead of the previous screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                }
            });
            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Dismissing leaves isPaused true; the countdown resumes only when the continue
                // button is tapped.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Adjuntar AdView Banner.
     */
    private void setUpBottomBanner() {
        // Requests ads with DEVICE_ID registered as a test device.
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
        // The null checks are needed because these lifecycle methods run for the banner whether it
        // was loaded or hidden.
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
