/*
 * Runs a 60-second rest countdown before one exercise of a routine and then opens that exercise's
 * screen (MainActivity9). It shows the exercise's title, an animated GIF from assets and a detail
 * link, and it shows a banner ad unless a subscription flag is stored. A CountDownTimer ticking
 * every 100 ms updates the number and progress bar and records the time left. Every control that
 * should stop the countdown only sets isPaused or isCanceled, and the timer cancels itself on its
 * next tick. Continue builds a new timer from the recorded remainder, and onStop/onStart use that
 * same path to pause and resume a countdown that is running when the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Nothing is restored from savedInstanceState, so the timer and its flags start over whenever the
 * activity is recreated.
 */
public class Pause_9 extends AppCompatActivity {
    /**
     * Private preference file that holds only the subscription flags; the whistle and voice
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB" ;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Sent with every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER"; //Dispositivo de pruebas Publi
    private AdView mBottomBanner; //Publi
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Read by both timers' onTick: once it is true, the running timer cancels itself on the next
     * tick, up to 100 ms later, without updating timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through navigation or the exit dialog, so that onStop does not
     * arrange a resume and the timer cannot reach onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown; it stays 0 until the first tick runs, and
     * Continue builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so onStart resumes
     * that case and never undoes a pause chosen by the user.
     */
    private boolean resumeOnStart = false;

    // INSTANCES FOR SUBSCRIPTION //
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never stored reads as false, so without any saved purchase the banner is
        // shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    ////// LAYOUT SETTINGS//////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //INFORMACION EJERCICIO ANTERIOR//
        ejercicio0Name = getResources().getString(R.string.barra_m7_5);

        //INFORMACION EJERCICIO ACTUAL//
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        //TEXTO TITULO EJERCICIO ACTUAL//
        final TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //GIF EJECUCION//
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory; if the asset cannot be opened, the exception is
            // swallowed and the view simply stays without animation.
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ////// PROGRESO DE EJERCICIOS DE LA RUTINA//////
        ImageView imageView = findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // Tints this routine's progress icon with the resource color colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN EJERCICIO ACTUAL//
        ImageView imageViewA = findViewById(R.id.image);
        imageViewA.setImageResource(R.drawable.clases_b_09);

        // INFORMACION SNIPER DEL EJERCICIO ACTUAL//
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout LlINFO;
        LlINFO = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, no resume is scheduled, and the user must press Continue on return.
        LlINFO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //BANNERS Y SUBSCRIPCION //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true value for any one of the three subscription ids hides the banner and skips the ad
        // request entirely.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ////// FUNCION DE PROGRESS BAR //////

        //TEXTO DE PAUSA
        final TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the ms total and the progress formula are both derived from it.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it visually empties from the other end as time
        // runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the product is computed in int before widening, which is ample at
        // this size.
        long secondsToMs = duration * 1000;


        ImageView InfoClases = findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog pauses the countdown the same way; nothing here resumes it.
                new DialogInfoClase9Entreno12(Pause_9.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect at most about 100 ms after a button sets the
        // flag.
        countDownTimer = new CountDownTimer(secondsToMs, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel(); //cancel timer
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // l / (60 * 10) = l / 600: 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0, which is the share of time left in percent.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from the exercise screen does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();


        ////// BOTONES DE INTERACCION DE LA ACTIVIDAD//////

        //CERRAR ACTIVIDAD
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's Close and Continue buttons only dismiss it, so the countdown stays
                // paused until Continue on the main screen is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store link; the chooser lets the user pick the target
                // app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto2);
                }

                // Clearing both flags lets the new timer's onTick run normally, and it also makes
                // onStop arm an automatic resume again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from the saved remainder; the paused one is cancelled
                // first and is not reused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The body duplicates the first timer; changes to tick or finish behaviour must be
                // made in both places.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel(); //cancel timer
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it sees the flag and cancels itself, keeping
                // the timeRemaining value of the tick before.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto2);
                }
            }
        });

        //BOTON ANTERIOR ACTIVIDAD CLASE
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well, so onStop after leaving does not set resumeOnStart.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only finish, unlike onFinish's finishAffinity, so the activities below this one
                // stay on the back stack.
                finish();
            }
        });

        //BOTON SIGUIENTE ACTIVIDAD CLASE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    // ACTIVIDAD QUE VUELVE A REPETIR EL EJERCICIO CUANDO VUELVE DE LA INFO//

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false, so then it only
        // restarts the GIF.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue handler, so it also speaks the sn_weiter string
            // when voice is on and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    ////// SI SE OCULTA LA ACTIVIDAD SE PARA EL GIF //////

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; countDownTimer is always
        // assigned in onCreate before onStop can be called.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the GIF while the activity is hidden. A running countdown was paused above and
        // resumes in onStart.
        gifImageView.stopAnimation();
    }


    ///// CONFIRMACION DE CERRAR RUTINA /////

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks for confirmation through
        // the dialog.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///// DIALOG DE CERRAR RUTINA /////

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside the dialog or Back dismisses it, which leaves the
            // countdown paused just like the Close and Continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //SISTEMA DE BOTONES DE INTERACCIÓN.
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen as cancelled stops the paused timer from ever being
                    // resumed by onStart before the activity finishes.
                    isCanceled = true;
                    finish();
                    // Opens the routine's overview screen as a new activity; the current rest
                    // screen is finished first.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    ////// FIN DIALOG CERRAR RUTINA //////


    ///// PUBLIS /////

    private void setUpBottomBanner() {
        //setup Banner Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with the test-device id and loaded into the bottom banner view.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so neither a loaded nor a closed ad changes this screen.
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
        // The ad view's lifecycle calls are forwarded even when the view was hidden for
        // subscribers.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    ///// FIN PUBLIS /////

}
