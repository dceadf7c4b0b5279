/*
 * Runs a ten-second get-ready countdown before an exercise. The screen shows the exercise's title,
 * a looping GIF and a shortcut to its details. onCreate wires everything: it reads subscription
 * flags to decide whether to load a bottom banner, then starts a CountDownTimer whose ticks update
 * a text and a progress bar. The pause, continue, skip, back and close controls all act on two
 * shared flags, isPaused and isCanceled, which the running timer checks on every tick. When the
 * countdown ends or the user skips, it may whistle and speak the exercise name, then opens
 * MainActivity12; the left control opens MainActivity11 instead. onStop and onStart halt a running
 * countdown and later resume it through the continue button's handler.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Stopped by every control that pauses the countdown, and restarted by continue and by
     * onStart.
     */
    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so the bar always
     * spans the same range whatever the length.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, separate from
     * the PREF_FILE store used for subscriptions.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * When set, the next tick of any timer cancels it, and timeRemaining keeps the last value
     * shown.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip, left, exit dialog) so that onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;

    //INICIO Menu
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    //FIN Menu

    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Last millisUntilFinished recorded by a tick that ran with neither flag set; continue
     * restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always points at the newest timer, because continue replaces it and onStop cancels through
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    // Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";

    // Test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, and the application context means every activity opening
     * PREF_FILE this way shares the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
        protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait so rotation cannot recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Nueva linea para saber que activity voy a referenciar
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //INICIO Menu
        //INICIO Nueva linea para incluir el menus
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        // Both names hold the same string here; ejercicioName is spoken on finish and skip,
        // ejercicio0Name when going left.
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";
        //FIN menú

        //INICIO Nueva linea para asignar un titulo al ejercicio que se va mostrar
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //FIN titulo

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; an IOException is swallowed,
            // leaving the view empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02); //Luego de terminar cambiar aqui por el tipo de objetivo del entreno

        //ENIVAR DATOS
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Pauses the countdown, then opens the detail screen with the four extras; the countdown
        // only restarts through continue or onStart.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(Pause_12.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", description);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        //INICIO Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever the monthly flag is set, and the inner checks only hide
        // it again; in every other case the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }
        //FIN banner

        //INICIO Nueva linea para que nos cambie el texto de Pausa a Preparate
        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);
        //FIN texto Preparate


        //INICIO Nuevas lineas para poner el contador en el tiempo de preparación
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at ten seconds, so duration is 10.
        String tiempoPreparacion = "10";
        duration = Integer.parseInt(tiempoPreparacion);

        progressBar=findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds gives 10000 ms as the timer's total.
        long tiempo = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_12.this);
            }
        });


        // Ticks every 100 ms, which is how quickly a pause or cancel flag takes effect.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                //si está en pausa o cancelado, se cancela el contador
                if(!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration*10 = 100, so 10000 ms left gives 100, 4500 ms gives
                    // 45 and 0 gives 0; for any duration the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // The timer stops itself here instead of being cancelled by the pause button.
                    cancel ();
                }
            }

            public void onFinish() {
                // Both the whistle and voice switches default to on when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Beginn initQueue
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre;
                    nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);

                // MainActivity12 is the exercise this countdown prepares for, the same target as
                // the skip control.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from the exercise screen does not return to the countdown.
                finishAffinity();
            }
        }.start();
        //FIN contador

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // used afterwards.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_12.this); //Cuando buttonCerrar sea cliqueado... mostrar cuadroDialogo
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //INICIO barra
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers a chooser to send a plain-text link; the countdown stays paused while it
                // is open.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //INICIO Nuevas lineas cuando se presione el botón de continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume, but only when the voice switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre;
                    nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Copied before the new timer exists, because ticks overwrite timeRemaining.
                long time = timeRemaining;

                // A new timer replaces the live one, which is cancelled first. It starts from the
                // last recorded remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish handling as the first timer, so any change to one must be
                // mirrored in the other.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel ();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Beginn initQueue
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre;
                            nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //FIN continuar

    //INICIO Nuevas lineas cuando se presione el botón de pausa
    ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // Only sets the flag; the timer cancels itself on its next tick, within about 100 ms.
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String nombre;
                nombre = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(nombre);
            }
        }
    });
    //FIN pausa

    ImageView left = (ImageView) findViewById(R.id.left);
    left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting both flags stops the timer on its next tick and keeps onStop from arming a
            // resume.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String nombre;
                nombre = ejercicio0Name;
                ttsManager.initQueue(nombre);
            }

            // Goes back to MainActivity11 and uses finish(), not finishAffinity, so only this
            // screen closes.
            Intent intent = new Intent(Pause_12.this, MainActivity11.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });

    ImageView buttonSkip = (ImageView) findViewById(R.id.right);
    buttonSkip.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flag handling as the left control, but it moves on to this countdown's exercise
            // without waiting.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String nombre;
                nombre = ejercicioName;
                ttsManager.initQueue(nombre);
            }

            Intent intent = new Intent(Pause_12.this, MainActivity12.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });

    //INICIO Ads
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close requests a fresh ad so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            requestNewInterstitial();
        }
    });
        requestNewInterstitial();
    // FIN Ads
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, since onStop always stops the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which speaks the resume phrase, restarts the GIF,
            // clears the flags and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is flagged for resume; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly because no ticks arrive to see the flag while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the close
        // dialog.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(this); //Al pulsar atrás... mostrar cuadroDialogo
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its handlers can reach the activity's flags, preferences and interstitial;
     * its only work is in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) //constructor
        {
            final Dialog cuadroSalir = new Dialog(context);
            cuadroSalir.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it, but the countdown stays paused
            // until continue is pressed.
            cuadroSalir.setCancelable(true);
            cuadroSalir.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadroSalir.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) cuadroSalir.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cuadroSalir.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cuadroSalir.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cuadroSalir.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the workout list screen before closing this one.
                    Intent intent1 = new Intent(getApplicationContext(), Clase12ActivityEntreno2.class);
                    startActivity(intent1);
                    // The interstitial is shown only when the monthly flag is unset; the nested
                    // yearly checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                                //Nothing
                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so the onStop that follows does not arm an automatic
                    // resume.
                    isCanceled = true;
                    cuadroSalir.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown still needs the continue control to
                    // restart.
                    cuadroSalir.dismiss();
                }
            });
            cuadroSalir.show();
        }
    }

    private void requestNewInterstitial() {
        // Registers DEVICE_ID as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //INICIO Ads
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads the banner with the same test-device request; its listener callbacks do nothing.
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
    //FIN Ads

    //INICIO Ads
    @Override
    public void onResume() {
        super.onResume();
        // The banner is only assigned in onCreate, and these null checks guard the lifecycle calls
        // in case they run when it is missing.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //FIN Ads
}
