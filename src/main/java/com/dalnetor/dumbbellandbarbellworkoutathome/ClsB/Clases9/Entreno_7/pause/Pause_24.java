/*
 * Runs a 60-second rest countdown before an exercise screen, with a looping GIF preview, a seconds
 * readout, a progress bar and spoken or whistle cues. onCreate loads the exercise texts and GIF
 * and starts a CountDownTimer that ticks every 100 ms. Pause, info, share and exit controls only
 * set isPaused or isCanceled; the running timer sees these flags on its next tick and cancels
 * itself, and the continue button starts a fresh timer from timeRemaining. When a timer reaches
 * zero it opens MainActivity24. onStop and onStart reuse the same flags and the continue button to
 * freeze and resume a countdown across the screen being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding subscription flags, kept apart from the default
     * preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Boolean para saber el estado de la pausa
    private boolean isPaused = false;
    // Boolean para saber el estado de la cancelación
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer's total length and also scales the progress bar
     * value in both timers' onTick.
     */
    private int duration;

    private AdView mBottomBanner;
    String ejercicio0Name ;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the id was never stored, so a user with no saved subscription is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    /**
     * commit() writes to disk synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken by the back button before it opens MainActivity23.
        ejercicio0Name =getResources().getString(R.string.barra_m3_15);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m3_15);
        // Asset file name; it is loaded into the GIF view below and passed to the detail screen.
        ejercicioGif = "barra_m3_15.gif";
        // Sent to DetailActCls as the "video" extra.
        ejercicioVideo ="2kt9o2PNYZ0";

        // ejercicio name
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory. An IOException is swallowed, so the screen still
        // opens, just without the animation.
        try {
            byte[] mGifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(mGifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageBanner = (ImageView) findViewById(R.id.image);
        imageBanner.setImageResource(R.drawable.clases_b_09);

        // Final copies, so the anonymous click listener below can capture them.
        final  String titu= ejercicioName;
        final  String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is not cancelled here; its next tick sees the flag and cancels
                // itself, and it stays stopped until continue is pressed.
                isPaused = true;
                // Start new activity on button click
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                Pause_24.this.startActivity(i);

            }
        });
        // anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The nested biyearly and yearly
        // checks just set GONE again, so a user with only a biyearly or yearly flag still gets an
        // ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(AdView.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(AdView.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        }else{
            setUpBottomBanner ();
        }

        TextView textClase = (TextView) findViewById(R.id.textPausa);
        textClase.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; every read
        // below falls back to true when a key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija del descanso en segundos
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar upside down, so it visibly drains from the other end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialization de TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total length in milliseconds, e.g. 60 × 1000 = 60 000.
        final long duracion = duration * 1000;

        // click info botón...mostrar explicación entrenamiento personalizado Clases Wheider
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // abrimos diálogo.
                new DialogInfoClase9Entreno7(Pause_24.this);
            }
        });


        // De 100 en 100 milisegundos
        countDownTimer = new CountDownTimer(duracion, 100) {

            // Pausing only sets the flags. Each tick, every 100 ms, checks them and stops the
            // timer from within, so a pause takes effect within about 100 ms.
            public void onTick(long millisUntilFinished) {
                // Si se pulsa el botón de pausa. Cancelamos el contador.
                if (isPaused || isCanceled) {
                    // Once cancelled, this timer does not tick again or reach onFinish; only the
                    // continue button starts a new one.
                    cancel();
                } else {
                    // Integer division truncates, so 59 999 ms left shows as "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // ms / (duration × 10) gives 60 000 / 600 = 100 at the start, 30 000 / 600 =
                    // 50 halfway, and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardamos el tiempo que resta. Nos servirá si se pulsa el botón de continuar.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if the countdown reached zero without being cancelled.
            public void onFinish() {
                // Play sound if switch is on
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_24.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Reseteamos el ProgressBar
                progressBar.setProgress(0);

                // Pasamos al ejercicio
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task that share its
                // affinity, so MainActivity24 becomes the base of the back stack.
                finishAffinity();
            }
        }.start();



        // Botón de cierre
        ImageView buttonExit = (ImageView) findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Its close and continue buttons
                // only dismiss it, so the countdown stays paused afterwards.
                DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón continuar
        ImageView buttonOk = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause by building a new timer from timeRemaining; onStart also
        // triggers this button through performClick.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duracion = timeRemaining;
                // De 100 en 100 milisegundos
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking together and
                    // both reaching onFinish, which would open MainActivity24 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Si se pulsa el botón de pausa. Cancelamos el contador.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer, so resuming with 30 000 ms left shows
                            // 50 rather than restarting the bar at the top.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardamos el tiempo que resta. Nos servirá si se pulsa el botón de continuar.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Al acabar la cuenta no reproducimos pitido. Suena el TTS.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_24.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn = ejercicioName;
                            ttsManager.initQueue(sn);
                        }

                        // Reseteamos el ProgressBar
                        progressBar.setProgress(0);

                        // Pasamos al ejercicio
                        Intent i = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        // Botón pausa
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // timeRemaining keeps the value from the last tick, so continue resumes from about
                // where this press happened.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }

        });

        // Botón atrás: ejercicio anterior
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops any running timer at its next tick and keeps onStop
                // from marking the countdown for resume.
                isCanceled = true;
                // Announce the exercise if voice is on
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent i = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike onFinish's finishAffinity, so earlier
                // screens stay in the back stack.
                finish();
            }
        });

        // Botón adelante: siguiente ejercicio
        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same flag handling as the back button, so this rest screen is skipped and its
                // countdown cannot later open the exercise a second time.
                isCanceled = true;
                // Announce the exercise if voice is on
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Iniciamos GIF
        gifImageView.startAnimation();
        // True only when onStop interrupted a running countdown; a countdown the user paused stays
        // paused on return.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, including its spoken cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checks the flags before setting isPaused, so only a countdown that was still running is
        // marked to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so the timer cannot finish and
            // open the next screen while this one is hidden.
            countDownTimer.cancel();
        }

        // Detenemos GIF
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the exit dialog opens and the countdown pauses instead
        // of the screen closing.
        DialogCerrarRutina dialogCerrarRutina= new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Builds and shows the exit dialog from its constructor; callers do not keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog as well, with the countdown left paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish() keeps onStop from marking the countdown
                    // to resume.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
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

    // ANUNCIOS

    private void setUpBottomBanner () {
        // The request is built with DEVICE_ID registered as a test device. The listener's
        // callbacks are empty, so loading or closing an ad has no further effect.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener( new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume () {
        super.onResume();
        // Forwards the lifecycle to the ad view; the null check guards the case where the view was
        // never assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
