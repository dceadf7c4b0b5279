/*
 * Runs a ten-second "get ready" countdown before an exercise, showing its name, an animated GIF
 * from assets, a shrinking progress bar and the seconds left, then opens MainActivity14 when time
 * runs out. All the buttons, the back key and onStop share the isPaused and isCanceled flags,
 * which the running timer checks on each tick to stop itself, and timeRemaining, which the
 * Continue button uses to start a fresh timer from where the last one stopped. When the timer
 * finishes it can play a whistle and speak the exercise name, depending on the "pito" and "voz"
 * settings. Users who are not monthly subscribers get a bottom banner ad, and an interstitial ad
 * is shown when they quit through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 10 in onCreate; it is also the divisor base for the
     * progress bar value in both timers.
     */
    private int duration;
    /**
     * True while the countdown should be stopped; set by pause, info, share, close, back and the
     * arrow buttons, and cleared only by Continue.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits, so the timer stops and onStop does
     * not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; it stays 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Default preferences holding the "pito" and "voz" settings, a different store from PREF_FILE,
     * which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    /**
     * Same resource string as ejercicioName here; it is the name spoken when the left arrow is
     * pressed.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;
    /**
     * Name of the private preferences file read for the subscription flags.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a user with no saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SName){
        return getPreferenceObject().getBoolean(SName,false);
    }

    public void saveSubscribeItemValueToPref(String SName,boolean SValue){
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(SName,SValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m2_4);
        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "7dN7GGlBHP4";

        //TITULO
        TextView nombre_ejercicio = findViewById(R.id.titulo);
        nombre_ejercicio.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole asset is read into memory and handed to the GIF view; if it cannot be opened
        // the exception is ignored and the view stays empty while the rest of the screen still
        // works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //ICONO EJERCICIO
        ImageView icono_ejercicio = findViewById(R.id.ejer14);
        icono_ejercicio.setImageResource(R.drawable.ic_ejercicios);
        icono_ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN RUTINA
        ImageView buttonClases = findViewById(R.id.image);
        buttonClases.setImageResource(R.drawable.clases_b_02);

        //VARIABLES DETAIL
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // BOTTOM_BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false an ad is loaded.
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

        //PAUSA
        TextView text_pausa = findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);
        // Both settings read from this store default to true, so sound and voice are on until the
        // user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite end and visibly drains as the
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicialización del contador
        final long millisInFuture = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the object is not kept.
                DialogInfoGiantSet infoGiantSet =new DialogInfoGiantSet(Pause_14.this);
            }
        });

        // Starts at once with 10000 ms and a 100 ms tick interval; it is replaced by the timer
        // built in the Continue handler each time the user resumes.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick (long millisUntilFinished){
                // The pause, close and arrow buttons only set these flags, and the timer stops
                // itself on its next tick, up to 100 ms later, so timeRemaining keeps the last
                // shown value.
                if (isPaused || isCanceled) {
                    // Detener el contador si se presiona el botón Pausa o se selecciona un nuevo ejercicio
                    cancel(); // Cancela el CountDownTimer
                } else {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el valor del progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4350 ms gives
                    // 43; the text uses integer division, so 4350 ms shows "4".
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Whistle and voice are checked separately, so either can be on without the other.
                boolean notificarSonido = sharedPref.getBoolean("pito", true);
                if (notificarSonido) {
                    // Reproducir el sonido
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean reproducirVoz = sharedPref.getBoolean("voz", true);
                if (reproducirVoz) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                progressBar.setProgress(0);
                // finishAffinity also closes the earlier activities of this workout in the task,
                // so back from MainActivity14 does not return here.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cerrarRutina = new Pause_14.DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendInt = new Intent(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                sendInt.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendInt,"Share with"));
            }
        });

        //BOTON CONTINUAR
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken word uses the sn_weiter string, not the exercise name.
                boolean reproducirVoz = sharedPref.getBoolean("voz", true);
                if (reproducirVoz) {
                    String nombreEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreEjercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el contador desde el tiempo restante
                long millisInFuture = timeRemaining;

                // Without this cancel, pressing Continue while the timer is running would leave
                // the old timer ticking beside the new one, since isPaused is already false.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time, e.g. stopped at 6400 ms it resumes at 6400 and the
                // bar continues from 64, because the divisor still uses the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Detener el contador si se presiona el botón Pausa o se selecciona un nuevo ejercicio
                            cancel(); // Cancela el CountDownTimer
                        } else {
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el valor del progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualiza el tiempo restante
                        }
                    }
                    @Override
                    public void onFinish() {
                        boolean notificarSonido = sharedPref.getBoolean("pito", true);
                        if (notificarSonido) {
                            // Reproducir el sonido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer stops itself on its next tick, and
                // Continue must be pressed to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean reproducirVoz = sharedPref.getBoolean("voz", true);
                if (reproducirVoz) {
                    String nombreEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreEjercicio);
                }
            }
        });

        // BOTON LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop, which runs after finish, does
                // not arrange a resume.
                isPaused = true;  // Detiene el contador
                isCanceled = true;  // Detiene el contador si se selecciona un nuevo ejercicio
                boolean reproducirVoz = sharedPref.getBoolean("voz", true);
                if (reproducirVoz) {
                    String nombreEjercicio = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicio);
                }
                // The left arrow goes back to the previous exercise screen, announced with
                // ejercicio0Name.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows call finish(), so only this screen is removed from
                // the back stack.
                finish();
            }
        });

        //BOTON RIGTH
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;  // Detiene el contador
                isCanceled = true;  // Detiene el contador si se selecciona un nuevo ejercicio
                boolean reproducirVoz = sharedPref.getBoolean("voz", true);
                if (reproducirVoz) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads an ad after each one is closed, and the first load is started right
        // after it is set.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first, because onStop stopped the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the Continue handler, so returning to a countdown that was running also
            // speaks the continue word when voice is on and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the user had already paused or left, nothing is armed, so the screen returns still
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation in every case; onStart restarts it.
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog built and shown in one step by its constructor; callers set
     * isPaused themselves, so the countdown is already stopping while it is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside closes the dialog like the two dismiss buttons, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //DEFINIR BOTONES
            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton1 = dialog.findViewById(R.id.buttonSalir);
            Button dialogButton2 = dialog.findViewById(R.id.buttonContinuar);

            //LISTENER DE BOTON CERRAR
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //LISTENER DE BOTON SALIR
            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, shows the interstitial to anyone without the
                    // monthly flag, then closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so it cannot open MainActivity14 after the user has
                    // left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //LISTENER DE BOTON CONTINUAR
            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until Continue on the
                    // screen is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back never leaves this screen without the exit
        // dialog.
        DialogCerrarRutina cerrarRutina = new Pause_14.DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // taking new request for ad, device ID is used for testing
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // The listener callbacks are empty, so nothing happens on load or close beyond the
        // banner's own display.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // mBottomBanner is assigned in onCreate even when hidden, so lifecycle calls also reach a
        // banner that never loaded an ad.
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
