/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF from
 * the app assets, counts down 35 seconds, and then moves on to the following pause screen. A
 * countdown timer updates a seconds label and a reversed progress bar on each tick and records the
 * time left. Pausing sets flags that make the next tick cancel the timer, and resuming builds a
 * new timer from the recorded time. Lifecycle callbacks stop the countdown when the screen is
 * hidden and resume it when the screen returns. Default preferences switch the spoken cues and the
 * whistle, and stored subscription flags decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all countdown state in fields shared by the click listeners, the timer callbacks and the
 * lifecycle methods: isPaused, isCanceled, timeRemaining and resumeOnStart are how those parts
 * signal each other.
 */
public class MainActivity7 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Private preference file that holds the subscription flags; it is separate from the default
     * preferences read into sharedPref for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Esto es para el device id que se agrega al adRequest.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Esto es para los anuncios interstitials o a pantalla completa de google ads
    private InterstitialAd mInterstitialAd;

    /**
     * Created near the end of onCreate, after the listeners that use it are registered; those
     * listeners only run once clicked, after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    //Ejercicio----------------
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Sent to the detail screen as the "video" extra; nothing else on this screen reads it.
     */
    String ejercicioVideo;
    //--------------------------

    //ejercicio siguiente a la pausa
    String ejercicioNext;

    /**
     * Exercise length in seconds; it also scales the progress value, because each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, share and close buttons and by back; the running timer checks it on
     * its next tick and cancels itself, so a pause takes effect one tick late rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for a pause screen or exiting; it stops the timer the same way isPaused
     * does, and onStop skips auto-resume when it is set.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time in milliseconds recorded by a live tick; the continue button starts a
     * fresh timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so that onStart
     * resumes it without a button press.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is the private mode, so the file is only readable by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any flag that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemname) {
        return getPreferenceObject().getBoolean(itemname, false);
    }

    public void saveSubscribeItemValueToPref(String itemname, boolean value) {
        // commit writes to storage synchronously before returning.
        getPreferenceEditObject().putBoolean(itemname, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Esta linea de codigo es para que las ventanas se vean de forma vertical
        // y no horizontal en nuestro celular
        //------------------------------------------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //------------------------------------------------------------------------
        //Esta linea de codigo es para pasar el layout, es decir que esa ventana
        // va a tener el layout activity_clase_ejercicio_weider_varios_ejercicios
        //------------------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //------------------------------------------------------------------------

        ImageView imageView = findViewById(R.id.image);

        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        // Asset file name, read just below for the animation and also sent to the detail screen.
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";
        // Spoken after the pause prompt when moving forward or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m1_5);
        imageView.setImageResource(R.drawable.clases_b_09);
        //Esta linea de codigo hace que el TextView tt tenga como valor el nombre del ejercicio
        TextView tt = (TextView) findViewById(R.id.titulo);
        tt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be read, the view simply shows no animation and the rest of the screen still
        // works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Estas variables son para abrir una activity nueva cuando damos click en el info
        final String titu = ejercicioName;
        // Final copies so that the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ficha1 = (ImageView) findViewById(R.id.ejer7);
        ficha1.setImageResource(R.drawable.ic_tool_8);

        //Esto es para cuando damos click en el info abrir la activity del detalle de un ejercicio especifico
        //antes de abrir la activity debemos pausar el gif y el ejercicio.
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Stops the GIF and pauses the countdown before opening the detail screen; because
        // isPaused is already true, onStop will not set resumeOnStart, so on return the user must
        // press continue.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                //Se abre el activity DetailActCls
                //y se mandan los datos del ejercicio para que sean dibujados en la nueva activity
                final Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, and both
        // count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del ejercicio en segundos
        String durationTemp = "35";
        // 35 seconds, which the first timer below turns into 35000 ms.
        duration = Integer.parseInt(durationTemp);

        //Esto es para crear una ventana de dialogo modal y mostrarle la informacion del ejercicio
        ImageView infoEntreno = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before creating the info dialog; the countdown stays
        // paused until continue is pressed.
        infoEntreno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                    /* Create custom dialog object */
                final DialogInfoClase9Entreno9 cdd = new DialogInfoClase9Entreno9(MainActivity7.this);

            }
        });

        //Banner en la parte de abajo de la activity, solo sin suscripcion
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is stored as true the banner is hidden,
        // otherwise a banner ad is requested.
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

        //Esto es para el boton de continuar
        ImageView PressContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after a pause: it restarts the GIF, clears both flags and starts a new timer
        // from timeRemaining, with callbacks that match the first timer's.
        PressContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is canceled first so two timers never update the label and the
                // bar at the same time.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: the divisor is 350, so 35000 ms left gives
                            // 100, 17500 ms gives 50 and 349 ms gives 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = String.valueOf(getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(text);
                }
           }
        });

        //Esto es para el boton de pausa
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF, speaks the pause prompt and raises isPaused; the timer cancels
        // itself on its next tick and keeps the last timeRemaining for continue.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = String.valueOf(getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        //Esto es para el boton de ir a la pausa anterior
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        // Goes back to the previous pause screen: both flags are raised so the timer cancels at
        // its next tick, the pause prompt is spoken with this exercise's name, and this activity
        // is finished so it does not stay on the back stack.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String titulo = ejercicioName;
                    ttsManager.initQueue(text + titulo);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Esto es para el boton de ir a la pausa siguiente
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        // Skips ahead to the following pause screen the same way the left button goes back, but it
        // speaks the name of the next exercise.
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String titulo = ejercicioNext;
                    ttsManager.initQueue(text + titulo);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Esto es para el boton de cerrar la rutina
        ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; the countdown stays paused if the dialog is dismissed
        // without leaving.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Show Alert Dialog
                //estas dos variables son para llamar mi dialogo de pantalla completa
                MainActivity7.DialogCerrarRutina cdd=new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Esto es para mostrar un icono de compartir
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before opening the system share chooser with the app's store link as plain text.
        btnShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Share app......
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sendIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that the bar drains in the opposite direction as the progress value falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 35 * 1000 = 35000 ms for the first run.
        long time = duration * 1000;
        // The first countdown starts as soon as the screen is created; its callbacks match the
        // timer built by the continue button.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            if (isPaused || isCanceled) {
                cancel();
            } else {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int i = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(i);

                timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /**
         * A pantalla completa para la apliacion
         */
        // Prepare the Interstitial Ad Before Hand
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Initiate a generic request to load it with an ad
        requestNewInterstitial();
    }

    /**
     * On the first start resumeOnStart is false, so only the GIF starts; after an interruption
     * recorded by onStop, clicking continue in code rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was still running is marked for auto-resume; one the user had paused
     * or canceled stays as it was.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so it never closes the screen directly; it opens the exit
     * dialog and pauses instead.
     */
    public void onBackPressed() {

        // Show Alert Dialog
        MainActivity7.DialogCerrarRutina cdd=new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: it empties the bar, plays the whistle and speaks the
     * next exercise if those switches are on, then replaces this screen with the following pause
     * screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String titulo = ejercicioNext;
            ttsManager.initQueue(text + titulo);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner in the bottom of the screen.
     */
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading.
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

    /**
     * Forwards the lifecycle to the banner so it can resume its ad work while the screen is
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad work while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Anuncios Intersticiales o de Pantalla completa
     */

    // Request a Generic Ad
    private void requestNewInterstitial() {
        // Builds a request with the same test device as the banner and starts loading a
        // full-screen ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance is enough to show the dialog, because its constructor builds it, wires
     * its buttons and calls show; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            // Leaves the workout: it opens the routine screen, shows the full-screen ad unless the
            // monthly flag is set, stops the timer and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Opens the routine screen. The dialog is dismissed and this activity finished
                    // at the end.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Show Interstitial Ad
                        mInterstitialAd.show();
                    }
                    // Raising isCanceled makes any timer that is still live cancel itself at its
                    // next tick instead of later calling onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the continue button on the
            // screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
