/*
 * Runs a ten-second "get ready" countdown before one exercise in a workout sequence. The screen
 * shows that exercise's title and looping gif, plus a bottom banner ad unless a subscription flag
 * is set. onCreate builds the screen and the first timer, whose ticks update a digit and a
 * progress bar and store timeRemaining; when it ends, a whistle and the spoken exercise name (each
 * gated by a preference) come before a jump to MainActivity23. Every button, both timers and the
 * lifecycle callbacks share the isPaused and isCanceled flags: setting either makes the running
 * timer cancel itself, and Continue builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and resume on their own when the screen leaves and returns while
 * counting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Filled in onCreate: ejercicio0Name is spoken when going back to the previous screen, and the
     * other four describe the upcoming exercise and are passed to the detail screen.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc,ejercicio0Name;

    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, also used as the scale factor in both progress computations.
     */
    private int duration;

    //For Subscribing premium version of the app.
    public static final String PREF_FILE 		= "MyPrfDB";
    /**
     * Subscription flags live in the private "MyPrfDB" file (mode 0), apart from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }
    public boolean getSubscribeItemValueFromPref( String item ) {
        // A key that was never stored reads as false, so a user with no saved flag sees ads.
        return getPreferenceObject().getBoolean(item, false); }
    public void saveSubscribeItemValueToPref(String item, boolean val) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(item, val).commit(); }

    // Banner Ads
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Set by pause, info, share, close and back-press; cleared only by the Continue listener.
     */
    private boolean isPaused = false;

    /**
     * Marks the countdown as abandoned by navigation or exit; like isPaused it makes the timer
     * cancel itself, and while it is set onStop arranges no resume.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a running tick; Continue restarts from this value, so it
     * can lag the true remainder by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Datos de Pausa
        ejercicio0Name = getResources().getString(R.string.man_m7_16);
        ejercicioName = getResources().getString(R.string.man_m7_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_21);
        ejercicioGif = "man_m7_21.gif";
        ejercicioVideo = "M5423gYBkpU";

        //Titulo Ejercicio
        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        //CargarGif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory and hands the bytes to the view; if the asset
        // cannot be opened or read, the IOException is swallowed and the screen shows no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView img = (ImageView) findViewById(R.id.ejer23);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        //Datos
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout tx = (LinearLayout) findViewById(R.id.info);
        tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop sees isPaused and does not set
                // resumeOnStart, so after returning from the detail screen the countdown stays
                // paused until Continue is tapped.
                isPaused = true;
                final Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Show or Hide Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false. The hidden view is still non-null, so the lifecycle overrides at
        // the end still call it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        // Initialize objects
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 10, giving millisInFuture = 10 * 1000 = 10000 ms with a 100 ms tick interval.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the side from which its fill is drawn.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;


        //Info
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructed only for its side effects; the reference is not kept.
                DialogInfoGiantSet dialogInfoActivity = new DialogInfoGiantSet(Pause_23.this);
            }
        });

        // Contador Inicial
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si no está en pausa y no se ha cancelado el temporizador, sigue funcionando
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows "9" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For a 10-second pause, duration * 10 is 100, so the value is the remaining
                    // time in hundredths of the whole: 10000 ms gives 100, 4500 ms gives 45, 50 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    cancel(); // Cancela el temporizador si está en pausa o se ha cancelado
                }
            }

            @Override
            public void onFinish() {
                // Sonido pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Reproducir el nombre del ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_23.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Pause_23.this.progressBar.setProgress(0);

                // Cambiar al ejercicio actual
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the local reference is otherwise
                // unused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                // Neither of the dialog's dismiss buttons clears this flag, so after the dialog
                // closes the countdown stays paused until Continue.
                isPaused = true;
            }
        });

        // Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Paused before the chooser opens, so onStop will not resume the countdown
                // automatically on return.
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
            @Override
            public void onClick(View view) {
                // Decir siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    // The listener does not check whether the timer was paused, so this phrase is
                    // also spoken when Continue is tapped while counting, and on the automatic
                    // resume from onStart.
                    String valorSiguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(valorSiguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Tiempo restante al retomar
                final long duration = timeRemaining;

                // Reinicia el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first stops two running timers from both reaching
                    // onFinish and opening MainActivity23 twice when Continue is tapped during a
                    // running countdown.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Si no está en pausa y no se ha cancelado el temporizador, sigue funcionando
                        if (!isPaused && !isCanceled) {
                            // Actualiza la interfaz de usuario con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_23.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel(); // Cancela el temporizador si está en pausa o se ha cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reproducir el nombre del ejercicio actual
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_23.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        Pause_23.this.progressBar.setProgress(0);

                        // Cambiar al ejercicio actual
                        Intent intent = new Intent(Pause_23.this,  MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops through its own next tick.
                isPaused = true;
                // Decir pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String valorPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(valorPausa);
                }
            }
        });

        // atrás
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar y cancelar el temporizador
                isPaused = true;
                // Setting isCanceled as well as isPaused means the timer cancels on its next tick
                // and onStop arranges no resume while this activity finishes.
                isCanceled = true;

                // Decir nombre del ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String valorAtras = ejercicio0Name;
                    ttsManager.initQueue(valorAtras);
                }
                // Uses finish rather than finishAffinity, so only this screen is closed before
                // MainActivity22 opens.
                Intent intent = new Intent(Pause_23.this,  MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Decir nombre del ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String valorSiguiente = ejercicioName;
                    ttsManager.initQueue(valorSiguiente);
                }
                // Skips the rest of the countdown and opens the same screen as onFinish, but
                // without the whistle and with finish instead of finishAffinity.
                Intent intent = new Intent(Pause_23.this,  MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }//Termina OnCreate

    //Inicia el gif
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, undoing the stopAnimation from onStop and
        // from listeners that left the activity, even if the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue listener, so the timer restarts from
            // timeRemaining and the "next" phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly, so the timer stops at once rather than at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Inicia Dialogo Cerrar Rutina
    @Override
    public void onBackPressed() {
        // Replaces the default back navigation: back only pauses and opens the close-routine
        // dialog, and leaving requires the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina =  new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog entirely in its constructor; as an inner class its
     * listeners can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, with the same result as the
            // close and continue buttons: the dialog goes away and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as abandoned before the activity finishes, so a late
                    // tick cancels the timer instead of updating the screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // Builds a request with one registered test device and loads it; both listener callbacks
        // are empty, so load and close events change nothing here.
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

    // Ciclo de vida del AdView
    @Override
    public void onResume() {
        // This and the next two overrides pass the activity's resume, pause and destroy to the
        // banner so its work follows the screen's lifecycle.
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
    // ------------------------------------------------------------------------------- //

}//Termina Todo
