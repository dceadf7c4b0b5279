/*
 * Runs one timed exercise screen in a workout: it shows the exercise title, an animated GIF loaded
 * from assets and a 35-second countdown with a progress bar and seconds label, with optional
 * whistle and spoken cues. The isPaused and isCanceled flags are shared by every button, lifecycle
 * callback and timer tick; setting either one stops the running timer at its next tick. Continue
 * builds a fresh timer from the last saved timeRemaining. When the countdown ends, or the user
 * skips ahead, the screen opens the Pause_2 activity. Ads are shown unless one of three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown position in timeRemaining so that pausing, leaving or coming back can
 * restart a new timer from where the old one stopped.
 */
public class MainActivity1 extends AppCompatActivity {

    // Datos para el Cronometro y lectura de pausa
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the exercise; the timer's onTick checks it and cancels itself
     * instead of updating the view.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written on each tick, so after a pause it holds the milliseconds left at the last tick, not
     * at the moment of the click.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts just a countdown the user
     * had not paused themselves.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences that hold the "voz" (spoken cues) and "pito" (whistle) switches; a
     * missing key counts as on.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Siguiente ejercicio
    String ejercicioNext;

    // gif en memoria
    private GifImageView gifImageView;

    // Id de dispositivo de prueba para anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // Banner inferior
    private AdView mBottomBanner;
    // Anuncios intersticiales al salir
    private InterstitialAd mInterstitialAd;
    // suscription status
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user without stored subscription data is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean itemValue) {
        // commit() writes to storage synchronously on the calling thread before it returns.
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would build a
        // second timer and lose the running one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Titulo
        ejercicioName = getResources().getString(R.string.man_m1_1);
        // Descripción
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // Nombre del GIF Asset
        ejercicioGif = "man_m1_1.gif";
        // Nombre del video
        ejercicioVideo = "aVGlkS5OG_o";
        // Seguiente ejercicio
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        // Carga imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        // Carga titulo
        TextView viewTitle = (TextView) findViewById(R.id.titulo);
        viewTitle.setText(ejercicioName);

        // Segun el nombre del gif Asset presenta en gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is dropped and the GIF view
        // simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Al presionar info del ejer1 se abre ventana de info, se envian los datos a un intent
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        // Ejercicio 1
        ImageView imageView1 = (ImageView) findViewById(R.id.ejer1);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        // The info panel passes the title, description, GIF asset name and video id to the detail
        // screen; setting isPaused makes the timer stop at its next tick, so the user returns to a
        // paused exercise and must press continue.
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Se abre ventana con info del ejercicio
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Crono durante los ejercicios
        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; the timer start value and the progress formula both
        // depend on it.
        duration = Integer.parseInt("35");

        // Botón mas información
        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoWeider dialog = new DialogInfoWeider(MainActivity1.this);
            }
        });

        // Carga banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Consulta estado de suscripcion
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The banner is hidden if any one of the monthly, biyearly or yearly flags is true;
            // setUpBottomBanner runs only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                     setUpBottomBanner();
                }
            }
        }

        //Continuar - Acción del botón
        ImageView imageViewPlay = (ImageView) findViewById(R.id.continuar);
        imageViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes the position saved by the last tick of the previous timer, so the new
                // countdown resumes rather than restarting from 35 seconds.
                long timeRemaining = MainActivity1.this.timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // writing to the progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly; it stops here, at the first
                        // tick after a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to 0–100: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the "voz" preference is on or has never been
                // set.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        //Pausa - Acción del botón
        ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                // The spoken cue is queued before the flag is set, so the pause takes effect at
                // the next tick, after the cue has been requested.
                isPaused = true;
            }
        });

        //Retroceder - Acción del botón
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor, so no reference is kept;
                // isCanceled here means onStop will not resume the countdown later.
                MainActivity1.this.new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //Avanzar - Acción del botón
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not mark
                // this screen to resume; this screen stays on the back stack because finish is not
                // called.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text1 = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text1+ejercicioNext);
                }
                // A zero animation on both sides makes the switch to the rest screen look instant.
                Intent intent = new Intent(MainActivity1.this,Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        //Botón cerrar rutina
        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity1.this.new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        // Cronometro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half a turn flips the bar so it drains from the other side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the button listeners are set up; they use ttsManager only when clicked, by
        // which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run starts from the full 35 × 1000 = 35000 ms; the local name hides the field,
        // which is only updated by ticks.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity1.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After an interstitial closes, a new one is requested so that the next exit from the
        // screen has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Se carga anuncio para el siguiente uso
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial while the exercise runs, ahead of the exit dialog that may
        // show it.
        requestNewInterstitial();

    } // fin onCreate()

    @Override
    protected void onStart() {
        super.onStart();
        // Si la actividad se reanuda, debe verificar la ejecución del GIF
        gifImageView.startAnimation();
        // Clicking the continue button programmatically reuses its code to rebuild the timer from
        // the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets auto-resume; one the user paused or
        // cancelled stays stopped when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Liberar los recursos del GIF si está inactivo
        gifImageView.stopAnimation();
    }

    // Cuadro de dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Inflates the close-routine layout without a title bar and with a transparent window
         * background, wires its three controls and shows it right away; the close icon and
         * continue button only dismiss it and do not restart the timer.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level screen before finishing this one, so the user lands there
                    // rather than on whatever was below this activity.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));

                    // Consulta estado de suscripción
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }
                    else {
                        // Checks the same three subscription flags as the banner; the interstitial
                        // is shown only when none of them is true.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        }
                        else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                            else {
                                // Se muestra anuncio
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marked as cancelled so that onStop, which runs as the activity finishes,
                    // does not set resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Back does not leave the screen at once: it opens the close dialog and pauses, and only the
     * dialog's exit button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Detiene el gif y pausa el cronometro
        MainActivity1.this.new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled: it empties the bar, plays the
     * whistle if "pito" is on, speaks the pause cue plus ejercicioNext if "voz" is on, then goes
     * to the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String text1 = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text1+ejercicioNext);
        }
        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Unlike the skip button, finishing here takes this exercise off the back stack once it is
        // complete.
        finish();
    }

    // Banner inferior
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device, and the banner's listener is attached
        // after loadAd has been called.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused and resumed with the activity even when it was hidden by a
        // subscription; the null check covers a layout that lacks the view.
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

    /**
     * Uses the same test-device request as the banner; it is called from onCreate and again each
     * time an interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
