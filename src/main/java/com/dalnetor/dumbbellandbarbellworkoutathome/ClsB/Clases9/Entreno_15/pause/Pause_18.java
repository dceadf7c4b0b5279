/*
 * Runs a 60-second rest countdown before this step's exercise, then opens MainActivity18 to start
 * it. onCreate fills in the title, GIF and images, shows or loads the bottom banner based on a
 * stored subscription flag, and starts a CountDownTimer. The timer and every button share
 * isPaused, isCanceled and timeRemaining. Pausing only sets a flag, and the next tick then cancels
 * the timer; resuming builds a new timer from timeRemaining. onStop and onStart pause and resume
 * through the same flags. Whistle and voice cues follow the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" and "voz" switches; this is a separate store from
     * PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicio0Name,ejercicioGif;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves the screen or puts something over it; each tick checks it,
     * so setting it is how the timer gets stopped.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (previous, skip, exit dialog); like isPaused, it makes the
     * next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; continue and onStart restart the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    //ANUNCIOS
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
//SHARED PREFERENCES FOR SUBSCRIBE
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemSKUType)
    {
        // Returns false when the SKU key was never stored, which keeps the banner visible for
        // users who are not subscribed.
        return getPreferenceObject().getBoolean(itemSKUType, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKUType, boolean value)
    {
        // commit() writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(itemSKUType, value).commit();

    }
    //DURACION
    private int duration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the timer.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //EJERCICIOS
        ejercicio0Name = this.getResources().getString(R.string.man_m8_14);
        ejercicioName = this.getResources().getString(R.string.man_m8_14);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_14);
        ejercicioVideo = "srnTNb93xU4";
        ejercicioGif = "man_m8_14.gif";
        //ELEGIR TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Elegir e implementar GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView takes raw bytes rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej1 = (ImageView) findViewById(R.id.ejer18);
        ej1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but replaces its colour with colorRojo.
        ej1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //IMAGENES
        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_09);
        //VENTANA INFORMACION
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout information = findViewById(R.id.info);
        information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause; the timer cancels itself on its next tick. Coming back
                // from DetailActCls does not resume it, because onStop sees isPaused already set
                // and leaves resumeOnStart false, so the user must press continue.
                isPaused = true;
                Intent i = new Intent(Pause_18.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
//ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
//SI SUBSCRIBE PUEDE REDUCIR ANUNCIOS
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    {mBottomBanner.setVisibility(View.GONE);}
            }
        }

        else
        {setUpBottomBanner();}
//PAUSE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
//LEER CUENTA ATRAS VOZ Y PITO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, used both for the timer length and to scale the progress bar.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side while progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 is computed as an int and then widened to long.
        long timeinmili = duration * 1000;
//VENTANA INFO CLASES 9
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_18.this);
            }
        });
        // Ticks every 100 ms, so a pause takes effect at most about one tick after the flag is
        // set.
        countDownTimer = new CountDownTimer(timeinmili, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 100..0. For example, 60000 / (60 * 10) = 100,
                    // 30000 / 600 = 50, and 599 / 600 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so after a pause it holds the value last shown,
                    // not the moment the cancel happened.
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside onTick stops any further callbacks, including
                    // onFinish, so a paused countdown never opens the exercise on its own.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the setting has never been saved.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent entreno = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(entreno);
                overridePendingTransition(0, 0);
                // Clears this activity and those below it in the task with the same affinity, so
                // the exercise screen starts a fresh stack; the previous and skip buttons call
                // only finish().
                finishAffinity();
            }
        }.start();
//VENTANA CERRAR RUTINA
        final ImageView buttonS = (ImageView) findViewById(R.id.buttonClose);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on top while the flag below stops the timer; closing the dialog
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text share through the system chooser; the countdown stays paused
                // until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });
//CONTINUAR CUENTA ATRAS
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume when voice is on; this also runs when onStart resumes the
                // countdown by clicking this button.
                if (sharedPref.getBoolean("voz",true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never tick and write timeRemaining
                // at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, while the progress formula still divides by the full
                // duration. For example, 42000 ms gives 42000 / 600 = 70, so the bar continues
                // from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent entreno = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(entreno);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //PAUSA
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; the remaining time stays in timeRemaining until continue is
                // pressed.
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }
            }
        });

        //EJERCICIO ANTERIOR
        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags cancels any tick still pending, and onStop then does not
                // schedule a resume for a screen that is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    // Speaks ejercicio0Name, which onCreate set from the same string resource as
                    // ejercicioName.
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() is used here, unlike the timer's finishAffinity, so activities below
                // this one in the task stay.
                finish();
            }
        });

        //SALTAR EJERCICIO
        ImageView buttonSkip = findViewById(R.id.right);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent entreno = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(entreno);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, which rebuilds the timer from timeRemaining and, if
            // voice is on, speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is stopped right away here instead of waiting for the next tick, since
            // ticks may keep arriving while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cerrar todo
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//AGREGAR BANNER DE ANUNCIOS
    private void setUpBottomBanner() {
        // addTestDevice marks the given device id to receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //PARAR Y DETENER ANUNCIOS
    @Override
    public void onResume() {
        super.onResume();
        // The checks guard against mBottomBanner being null, for example if a lifecycle call comes
        // before onCreate has assigned it.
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

    //DIALOGO PARA SALIR DE LA RUTINA
    private class DialogCerrarRutina {
        /**
         * Building this object shows the dialog right away; none of its buttons restart the
         * countdown.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss the dialog, so the timer
                    // stays paused until the screen's own continue control is used.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled so that no tick still pending keeps the
                    // countdown going, then returns to Clase9ActivityEntreno15.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));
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
}
