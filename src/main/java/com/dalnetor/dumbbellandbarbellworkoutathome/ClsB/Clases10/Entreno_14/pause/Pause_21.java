/*
 * Activity that runs a short countdown before an exercise and then opens the next exercise screen
 * (MainActivity21). onCreate fills the screen with the exercise title, an animated GIF read from
 * assets, and a subscription-dependent banner, then starts a 10-second timer that updates a text
 * counter and a progress bar every 100 ms. Every button and lifecycle callback controls the timer
 * through shared fields: isPaused and isCanceled make the next tick cancel the timer,
 * timeRemaining records where it stopped, and the continue button builds a new timer from that
 * value. onStop and onStart use resumeOnStart to pause the countdown when the screen is hidden and
 * resume it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each handler that leaves or interrupts the countdown sets isPaused, and optionally isCanceled,
 * instead of stopping the timer directly; the timer itself calls cancel() on its next tick.
 */
public class Pause_21 extends AppCompatActivity {

    //ARCHIVO
    public static final String PREF_FILE = "MyPrfDB";
    //MODO DEPURACION
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

     // TIEMPO DE ENFRIAMIENTO
    private int duration;
    //TIEMPOS DE ENFRIAMIENTO
    private ProgressBar progressBar;
    //TEXTOS DE ENFRIAMIENTO
    private TextView textView;
    //PREFERENCIAS Y AJUSTES
    private SharedPreferences sharedPref;
    //TEXTO A VOZ;
    private TTSManager ttsManager = null;
    //GIFS
    private GifImageView gifImageView;
    //ANUNCIOS
    private AdView mBottomBanner;
    //PAUSE
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the user is leaving the screen, so neither the tick
     * logic nor onStop will resume it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value, so it must be kept current by onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so that onStart resumes it exactly once
     * and leaves a user-chosen pause alone.
     */
    private boolean resumeOnStart = false;
    //PARAMETROS DE EJERCICIOS
    String ejercicioName;
    /**
     * Name announced by voice when the left button returns to the previous exercise, while
     * ejercicioName is announced when moving forward.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //SUBSCIPCION
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own preference file opened in mode 0 (private),
        // separate from the default preferences that hold the sound and voice settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an item never saved counts as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean purchased) {
        getPreferenceEditObject().putBoolean(skuId, purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // All the exercise strings are set here before any listener or timer callback reads them.
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_5); //Nombre
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);   //Descripcion
        ejercicioGif = "man_m3_5.gif";    //Imagen de Gif
        ejercicioVideo = "i4hJLPsjNgU";      //ID de Video de Youtube

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF DEL EJERCICIO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array because GifImageView is given bytes rather
        // than a stream; if the asset can't be opened, the screen runs without the animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //EJERCICIO ACTUAL
        ImageView catImage = (ImageView) findViewById(R.id.ejer21);
        catImage.setImageResource(R.drawable.ic_ejercicios);
        catImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //IMAGEN GRANDE DE EJERCICIO
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //ABRIR DETALLES DE EJERCICIO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Every overlay that covers the countdown sets isPaused, so the timer cancels on
                // its next tick and the user resumes it with the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; it is loaded
        // only when all three are false.
        boolean isPackagePurchased1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isPackagePurchased2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isPackagePurchased3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        //si es suscrito, no mostrar banner, si, no es adquirido, cargar banner.
        if(isPackagePurchased1 || isPackagePurchased2 || isPackagePurchased3){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //RESTANDO DE TIEMPO DE SERIES
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //TIEMPO DE SERIES
        String time = "10";
        // duration is in seconds and later drives both the timer length (×1000 ms) and the
        // progress scale (×10).
        int timesInSeconds = Integer.parseInt(time);
        duration = (timesInSeconds);    //TIEMPO DE SERIES
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //TEXTO A VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For duration 10 this is 10000 ms; the multiplication is done in int before widening to
        // long.
        long countInMillis = duration * 1000;

        //INFORMACION
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_21.this);
            }
        });

        //TEMPORIZADOR
        countDownTimer = new CountDownTimer(countInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags: the first tick after a flag is set calls
                // cancel() instead of updating, so timeRemaining keeps the value from the last
                // unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a 0–100 scale for any duration: with duration 10 and 7350 ms left,
                    // 7350 / 100 = 73, and the text shows 7350 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                //AUDIO
                boolean bPito = sharedPref.getBoolean("pito", true);
                if (bPito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                boolean bVoz = sharedPref.getBoolean("voz", true);
                if (bVoz) {
                    final String descansoName = ejercicioName;
                    ttsManager.initQueue(descansoName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes every activity in this task below this one as well, so
                // going back from MainActivity21 doesn't return to this countdown.
                finishAffinity();
            }
        }.start();

        //CERRAR DIALOGO
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR APP
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTON CONTINUAR
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VOZ
                boolean bVoz = sharedPref.getBoolean("voz", true);
                if (bVoz) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                //GIF
                gifImageView.startAnimation();
                // Both flags are cleared before the old timer is cancelled and the new one is
                // built; otherwise the new timer's first tick would cancel it again.
                isPaused = false;
                isCanceled = false;
                long resumeTime = timeRemaining;
                // Cancelling any remaining timer first means pressing continue twice doesn't leave
                // two timers running at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer starts from timeRemaining but still divides by duration * 10, so the
                // bar continues from the same position on the 0–100 scale, e.g. 4200 ms left
                // resumes at 42.
                countDownTimer = new CountDownTimer(resumeTime, 100) {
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
                        boolean bPito = sharedPref.getBoolean("pito", true);
                        if (bPito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_21.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer stops at its next tick, within
                // about 100 ms.
                isPaused = true;
                //VOZ
                boolean bVoz = sharedPref.getBoolean("voz", true);
                if (bVoz) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        //BOTON LEFT
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused so that onStop, which runs as this screen
                // is hidden, won't schedule a resume.
                isCanceled = true;
                //VOZ
                boolean bVoz = sharedPref.getBoolean("voz", true);
                if (bVoz) {
                    final String descansoName = ejercicio0Name;
                    ttsManager.initQueue(descansoName);
                }
                // Moving back or forward uses finish() rather than finishAffinity, so only this
                // screen is closed.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //BOTON RIGHT
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //VOZ
                boolean bVoz = sharedPref.getBoolean("voz", true);
                if (bVoz) {
                    final String skipName = ejercicioName;
                    ttsManager.initQueue(skipName);
                }
                // Skipping forward opens the same screen the timer would open when it finishes,
                // with no whistle.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so it only
        // restarts the GIF.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the continue handler, which rebuilds the
        // timer from timeRemaining, runs only once per return.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is stopped here only if it was still running; a screen already paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen directly; it pauses the countdown and asks the user first.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * SALIR DE RUTINA
     */
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor, so creating an instance is enough
         * to display it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so that onStop, which runs as the activity
                    // closes, won't mark the countdown for resuming.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                }
            });
            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the continue button on the screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //CARGAR ANUNCIOS
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner is loaded.
        AdRequest adBannerRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    //PAUSAR ANUNCIOS CUANDO SALGAS DE RUTINA
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle; the null checks cover the case where it was
        // never found, and forwarding resume, pause and destroy to it has no effect on the
        // countdown.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        // Pausing the banner doesn't pause the countdown; only onStop does that.
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
