/*
 * Runs a 60-second rest countdown before the next exercise of the Entreno_12 sequence, showing the
 * exercise title and looping its GIF read from assets. onCreate wires every control and starts the
 * first timer. The pause, info, share, close and back actions only set isPaused. The timer's next
 * tick then cancels itself and leaves the last ticked time in timeRemaining. The continue button,
 * and onStart after a stop while running, build a fresh timer from that saved time. When a timer
 * ends it whistles and speaks according to the "pito" and "voz" settings, then replaces the task
 * with MainActivity2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in whole seconds. It sets both the timer length (duration*1000) and the progress
     * divisor (duration*10), so 60 gives 60000 ms and a divisor of 600.
     */
    private int duration;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created and initialised in onCreate before any listener or timer can call initQueue on it.
     */
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the pause, info, share, close and back actions, and cleared only by the continue
     * handler. Each onTick checks it and cancels its own timer when it is true, which is how the
     * countdown actually stops.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or the exit dialog. Like isPaused, it makes pending ticks
     * cancel the timer, and onStop will not schedule a resume while it is true.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last unpaused tick; it stays 0 until the first tick runs.
     * Continue restarts from this value, so time between that tick and the pause, under one 100 ms
     * interval, is dropped.
     */
    private long timeRemaining = 0;
    /**
     * Replaced, never reused, each time continue is pressed; onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it. A countdown the
     * user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags, kept apart from the default preferences that hold the sound
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override

    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ASIGNACIONES
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        // Both names come from the same string resource. ejercicio0Name is spoken on the left
        // arrow; ejercicioName is spoken on finish and on the right arrow.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // The GIF name is an asset path opened below. The video value is only forwarded to the
        // detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Final copies so the info click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the IOException is swallowed and the rest of the
        // screen still sets up without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Color Ejercicio
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //FOTO CABECERA
        ImageView imV = (ImageView) findViewById(R.id.image);
        imV.setImageResource(R.drawable.clases_b_09);


        LinearLayout layoutPuntuate = (LinearLayout) findViewById(R.id.info);
        // Pauses and opens DetailActCls with the four extras. On return, onStart restarts the GIF,
        // but because isPaused was already true at onStop, the countdown waits for continue.
        layoutPuntuate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detalle = new Intent(Pause_2.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        // PROGRESOBAR
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000, computed as an int and widened to long.
        long mileSeconds = duration * 1000;

        // Click info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF; constructing the info dialog is the whole action here.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_2.this);
            }
        });

        //CONTADOR
        countDownTimer = new CountDownTimer(mileSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 45999 ms shows "45". The progress
                    // value is 45999/600 = 76; at the start, 60000/600 gives 100.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante al pausar
                } else {
                    // Once the countdown is paused or cancelled, the tick stops the timer instead
                    // of updating, so timeRemaining keeps its pre-pause value.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    // Runs only when the countdown reached zero without a pause.
                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those beneath it in its task, leaving MainActivity2 in
                // front with nothing to go back to.
                finishAffinity();
            }
        }.start();

        // Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is open. The dialog's own buttons
                // decide whether to leave.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //BUTTON CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks its phrase first, then clears both flags so the new timer's
                // ticks will run.
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation(); // Inicia la animación del GIF
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer before starting the new one, so two timers never
                // write timeRemaining at once. If no tick ever ran, remaining is 0.
                long remaining = timeRemaining;
                // El contador se inicia con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remaining time instead of 60000 ms.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante al pausar
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and speaks. The running timer cancels itself on its next tick,
        // within one interval.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        // LEFT ARROW
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // scheduling a resume. Then it goes to MainActivity1 and finishes only this
                // activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent in = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(in);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // RIGHT ARROW
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: same flag handling as the left arrow, but it
                // goes straight to MainActivity2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent in = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(in);
                overridePendingTransition(0,0);
                finish();
            }
        });




        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the exit dialog shows it.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF always restarts here, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler. This speaks the continue phrase if voice is on, clears
            // both flags and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is paused and marked for resume. One the user paused
        // or left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Each request is built fresh and tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Passed to addTestDevice in both the interstitial and banner requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events take no action.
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
        // The banner is found in onCreate, so it is non-null here. The pause, resume and destroy
        // calls forward the lifecycle to the ad view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Building the object builds and shows the dialog; no reference is kept. Callers set
         * isPaused themselves, so the countdown stays stopped while it is open.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside only dismisses the dialog, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //click boton cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; only the main continue button restarts the
                    // timer.
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the class screen. Users without the monthly flag are shown the
                    // interstitial, then this activity finishes.
                    Intent salir = new Intent(getApplicationContext(), Clase9ActivityEntreno12.class);
                    startActivity(salir);

                    // Subscribe
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }
                    // Keeps onStop from marking the countdown for resume as the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Buton Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the main
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }




}
