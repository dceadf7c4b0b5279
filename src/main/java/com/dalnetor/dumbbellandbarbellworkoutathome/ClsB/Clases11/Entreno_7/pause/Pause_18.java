/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, a
 * looping GIF and a shrinking progress bar, then opens MainActivity18 and clears the task. One
 * pausable timer is driven through the shared fields isPaused, isCanceled and timeRemaining.
 * Buttons and lifecycle callbacks only set the flags; the timer's next tick sees them and cancels
 * itself, and the continue button builds a fresh timer from the last remaining time. onStop and
 * onStart use resumeOnStart to halt the countdown and replay the continue click. Stored
 * subscription flags decide whether a bottom ad banner is loaded, and default preferences switch
 * the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    //Admob
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Ejercicios
    String ejercicio0Name;
    /**
     * Both names are read from the same string resource; ejercicio0Name is only spoken by the left
     * button, ejercicioName by the right button and when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    //Sonido
    private SharedPreferences sharedPref;

    //Rotación Timer
    private int duration; // Segundos
    private ProgressBar progressBar;
    private TextView textView;

    //Voz
    private TTSManager ttsManager = null;

    //Pause
    private boolean isPaused = false;
    /**
     * Once true, every later tick cancels the timer, so a pending tick cannot update views after
     * the screen has navigated away or been closed.
     */
    private boolean isCanceled = false;
    /**
     * Written on each live tick and read by the continue button, so a resumed countdown starts
     * from the last value shown, not from 60 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart restarts it only in that case;
     * a pause chosen by the user stays paused.
     */
    private boolean resumeOnStart = false;

    //Prefe
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the named preferences file through the
     * application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, which shows the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //OPTIONS BASICAS
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //EJERCICIO
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4"; //SIN HTTPS//
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //TEXTVIEW TITULO
        TextView ejerTitulo = (TextView)findViewById(R.id.titulo);
        ejerTitulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the screen carries on
        // without the animation.
        try {
            byte[] result = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(result);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //IMAGE ALERTA
        ImageView iconAl = (ImageView) findViewById(R.id.ejer18);
        iconAl.setImageResource(R.drawable.ic_ejercicios);
        iconAl.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //IMAGEN PRINCIPAL
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        LinearLayout GifInfo = (LinearLayout) findViewById(R.id.info);
        GifInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not stopped here; its next tick sees the flag and cancels. Because
                // isPaused is already true when this screen stops, onStop leaves resumeOnStart
                // false, so on return the user must tap continue.
                isPaused = true;
                Intent i = new Intent(Pause_18.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //RELATIVEEEEEEE GONE-------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the branch: when it is true the banner is hidden (the inner
        // checks hide it again), otherwise an ad is requested, even if the biyearly or yearly key
        // is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //TEXTVIEW DESCANSO
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //SONIDO PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIMER PROGRESSBAR
        duration = Integer.parseInt("60"); // = 60 FIJO
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar draw from the opposite end as the remaining time
        // shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //MILISEGUNDOS
        long milliseconds = duration * 1000;

        //BOTON DESCRIPCION
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase15 cdd = new DialogInfoClase15(Pause_18.this);
            }
        });

        //EL TIMER PAUSABLE
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // Runs while neither flag is set; otherwise it cancels itself, which is how every
            // pause, navigation and close request actually stops the countdown.
            public void onTick(long millisUntilFinished) {
                // Si no está en pausa ni cancelado, actualiza la barra de progreso
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 59,950 ms shows as 59.
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Dividing by duration * 10 (600 for 60 seconds) turns the remaining
                    // milliseconds into a percentage of the full rest: 60,000 ms gives 100 and
                    // 30,000 ms gives 50.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el temporizador si está en pausa o cancelado
                    cancel();
                }
            }

            // Both cue settings default to true when never saved, so the whistle and the spoken
            // exercise name play unless they were switched off.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so back
                // from MainActivity18 does not return to this rest screen or earlier screens.
                finishAffinity(); //CIERRA ESTA Y TODAS LAS ANTERIORES
            }
        }.start();

        //BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object is never stored: its constructor builds and shows the dialog,
                // and the countdown stays paused until continue is tapped.
                final DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before handing a text share intent to the system chooser, so the rest
                // does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weitertext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weitertext);
                }
                // Reinicia el temporizador y establece isPaused en false
                gifImageView.startAnimation();
                // Clearing both flags before the new timer starts matters: a timer created while
                // either flag is still set would cancel itself on its first tick.
                isPaused = false;
                isCanceled = false;

                // Taken from the last live tick; for example, paused at 24,000 ms, the new timer
                // runs 24 seconds and its first tick shows about 40 on the bar, since the divisor
                // still uses the full 60 seconds.
                long remainingTime = timeRemaining;

                // Crea un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling first ensures only one timer writes timeRemaining and can fire
                    // onFinish, even if continue is tapped while the countdown is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Si no está en pausa ni cancelado, actualiza la barra de progreso
                        if (!isPaused && !isCanceled) {
                            // Same display and progress rules as the first timer, so the bar
                            // continues from where it stopped instead of refilling.
                            textView.setText("" + (millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela el temporizador si está en pausa o cancelado
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity(); //CIERRA ESTA Y TODAS LAS ANTERIORES
                    }
                }.start();
            }
        });

        //BOTON PLAY/PAUSE
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and speaks the pause cue; the running timer stops itself at
                // its next tick and keeps its timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weitertext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weitertext);
                }
            }
        });

        //BOTON IZQUIERDA
        ImageView iamgenleft = (ImageView) findViewById(R.id.left);
        iamgenleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot fire
                // onFinish and start MainActivity18 after this screen has moved to MainActivity17.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent i = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this screen, leaving earlier screens in
                // the task.
                finish();
            }
        });

        //BOTON DERECHA
        ImageView imagenright = (ImageView) findViewById(R.id.right);
        imagenright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes to the same exercise screen that onFinish opens, but
                // with finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only a countdown that onStop interrupted
        // is restarted here, through the continue button's click handler, which also speaks its
        // cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resume; the timer is cancelled directly here
        // because no further tick may arrive to see the flag once the screen is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back never leaves directly: it pauses the
        // countdown and shows the close dialog.
        final DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Dialogo Personalizado
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once, so creating an instance is enough
         * to display it. Being an inner class, it can set the activity's isCanceled and finish the
         * activity.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap dismisses it like the close icon, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer canceled so no pending tick can run onFinish, then closes
                    // this screen and opens Clase11ActivityEntreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
                }
            });

            // Dismissing does not resume the countdown; the screen's own continue button has to be
            // tapped for that.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //AdMobBANNER
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener below leaves both
        // callbacks empty.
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
        // The banner is found in onCreate even for subscribers, where it is only hidden, so these
        // lifecycle calls reach it either way; the null check skips them only if the layout has no
        // such view.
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
