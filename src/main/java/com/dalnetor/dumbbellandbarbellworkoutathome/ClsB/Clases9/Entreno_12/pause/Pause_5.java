/*
 * A timed rest screen that runs before an exercise. It shows the exercise title, its animated GIF
 * from assets and a 60-second countdown with a progress bar. When the countdown ends it can play a
 * whistle and speak the exercise name, then opens MainActivity5 and finishes the task's
 * activities. Pause state lives in isPaused, isCanceled and timeRemaining: button handlers set the
 * flags, each tick checks them and cancels its own timer, and the continue button builds a new
 * timer from the last recorded remaining time. A bottom banner ad loads only when no subscription
 * flag is stored in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Rest length in seconds. It sets the countdown's total milliseconds and also divides the
     * progress computation, so both stay consistent if it changes.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager;
    private GifImageView gifImageView;
    /**
     * Shared by every handler and by both timer variants. Either flag being true makes the next
     * onTick cancel its own timer. isCanceled also marks that the screen is being left, so onStop
     * will not arrange a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It is frozen once a flag stops the ticks,
     * and the continue button restarts from it.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown. onStart reads it to restart the
     * countdown once, then clears it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the private MyPrfDB file, which is separate from the default preferences that
     * hold the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously. Its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //VARIABLES NECESARIAS DE CADA EJERCICIO
        ejercicio0Name = getResources().getString(R.string.man_m7_15); //Nombre del anterior ejercicio para volver a el
        ejercicioName = getResources().getString(R.string.man_m7_15); //Nombre del ejercicio en si
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15); //Descripcion del ejercicio para el boton de informacion
        ejercicioGif = "man_m7_15.gif"; //Nombre del gif en la carpeta assets
        ejercicioVideo = "WjL79fO2YF4";//ID del video en https://www.youtube.com/watch?v=

        //TITULO DEL EJERCICIO
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        //INICIAR GIF USANDO GIFIMAGEVIEW
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before playback. An IOException is caught
        // with nothing done, leaving the view without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONO DEL NRO DEL EJERCICIO
        ImageView numero = findViewById(R.id.ejer5);
        numero.setImageResource(R.drawable.ic_ejercicios);
        numero.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DE LA CLASE
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //ARMA LAS VARIABLES para IR a la pantalla donde se muestra la informacion del EJRCICIO
        //envio los datos requeridos a la pantalla DetailActCls por medio de putExtra
        final String titulo, desc, gif, video;
        // Final copies so the anonymous click listener below can capture them.
        titulo = ejercicioName; desc = ejercicioDesc; gif = ejercicioGif; video = ejercicioVideo;// variables a usar en el Intent para ir a la vista de Detalle del Ejercicio
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the next tick cancel the countdown while the detail
                // screen is open. The user must press continue afterwards, because onStop only
                // schedules a resume for a countdown that is still running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // INICIAR ANUNCIOS ADDs y comprobar si ya se realizo las Subs.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription keys is true. The nested checks
        // set the same GONE visibility again, so only the outer test decides. setUpBottomBanner
        // runs only when all three keys are false or missing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){  //1 Month
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){  //6 Month
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){  //12 Month
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //cambiar texto
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // preferencias de voz y sonido, temporizador y TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so millisInFuture is 60 × 1000 = 60000 ms, ticking every 100 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it fills as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000, countDownInterval = 100;

        //DIALOG DEL INFORMACION
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor. The countdown stays paused
                // until continue is pressed.
                new DialogInfoClase9Entreno12(Pause_5.this);
            }
        });

        //TIEMPO DEL CONTADOR
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds shown, e.g. 59950 ms displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 60 × 10 = 600, giving a 0–100 scale: 60000 ms gives 100, 30000 ms
                    // gives 50, and 599 ms gives 0.
                    int mProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgress);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }
            public void onFinish() {
                // "pito" and "voz" both default to true when the setting was never saved.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle((Context)getApplicationContext()); }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity. Back from MainActivity5 therefore does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor. The countdown is halted through
                // isPaused and the GIF is stopped.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Leaving for the share chooser pauses the countdown. When the user comes back it
                // stays paused until continue is pressed.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");//aca va el link
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        //CONTINUAR INICIAR
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is the sn_weiter string resource, and only when "voz" is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it immediately.
                isCanceled = false;
                // rem is copied before the old timer is cancelled. The new timer covers only the
                // time that was left, not the full 60 seconds.
                long rem = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking at once and both
                    // reaching onFinish.
                    countDownTimer.cancel();
                }
                // This timer repeats the original tick and finish logic. Any change to one copy
                // has to be made in the other to keep behaviour identical.
                countDownTimer = new CountDownTimer(rem, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int mProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgress);
                            timeRemaining = millisUntilFinished;
                        } else { cancel(); }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle((Context)getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The timer is stopped by its own next tick, so up to
                // one 100 ms interval passes before the display freezes.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // BOTON A LA IZQUIERDA (REPORDUCE AL EJERCICIO ANTERIOR)
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the countdown so it cannot reach onFinish and open
                // MainActivity5 after the screen has already moved to MainActivity4.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name holds the same string resource as ejercicioName, so the same
                    // name is spoken as on the right button.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish(), unlike the timer's finishAffinity, removes only this activity and
                // leaves earlier ones in the back stack.
                finish();
            }
        });

        // BOTON A LA DERECHA (REPORDUCE AL SIGUIENTE EJERCICIO)
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same MainActivity5 that the timer
                // opens on finishing, but with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including returns from the detail, share or dialog
        // paths, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler. It speaks the resume cue, clears the flags
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets resumeOnStart. A countdown the user
        // paused, or one being left through navigation, stays as it is when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the ticks at once instead of waiting for the next tick to
            // see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //DIALOG DETENER EL ENTRENO.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it like the close and continue
            // buttons. All three leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // isCanceled keeps the paused timer from being resumed in onStop or onStart
                    // while the activity finishes. Clase9ActivityEntreno12 is then started in
                    // place of this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID passed to addTestDevice before the banner loads it.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called. Its callbacks do nothing beyond
        // the superclass.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy are forwarded to match this activity's lifecycle,
        // including when it was hidden for subscribers and never loaded.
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
        // destroy releases the banner's resources. The timer and the TTS manager are not released
        // here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
