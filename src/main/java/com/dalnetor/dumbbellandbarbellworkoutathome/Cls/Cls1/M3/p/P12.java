/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts down 40 seconds on a rotated progress bar and a seconds label. When the
 * count ends it plays a whistle and speaks, each only if its preference allows, and moves on to
 * M12. Pausing uses the shared isPaused and isCanceled flags: clicks or lifecycle events set them,
 * the next timer tick sees them and cancels itself, and timeRemaining keeps the last ticked time
 * so the continue button can start a new timer from there. onStop and onStart use resumeOnStart to
 * stop a running count while hidden and resume it afterwards. The bottom banner is loaded, and the
 * interstitial shown on exit, only when none of the three subscription flags in the MyPrfDB
 * preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {
    /**
     * Name of the preferences file holding the subscription flags, kept apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Spoken by the left button before going to M11; it is read from string z76, while
     * ejercicioName comes from z77.
     */
    private String ejercicio0Name;
    private String ejercicioName;
    private String ejercicioDesc;
    private String ejercicioVideo;
    private String ejercicioGif;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    //configura sharedPreferences con nombre unico para la app
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        // A new editor is made on each call, so every save commits on its own.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //guarda y consulta de cada item de suscripcion
        public boolean getSubscribeItemValueFromPref(String key) {
            // Defaults to false, so a key that was never saved counts as not subscribed.
            return getPreferenceObject().getBoolean(key, false);
        }

        public void saveSubscribeItemValueToPref(String key, boolean value) {
            // commit() writes synchronously, so the value is on disk before the call returns.
            getPreferenceEditObject().putBoolean(key, value).commit();
        }

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the count in seconds, also reused as the divisor that scales remaining
     * milliseconds to progress.
     */
    private int duration;

    /**
     * Set by any click that stops the count; the running timer checks it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not arm a resume for a timer that should
     * stay stopped.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the count was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Locks the screen to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

    //datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.z76);
        ejercicioName = getResources().getString(R.string.z77);
        ejercicioDesc = getResources().getString(R.string.Desc_z77);
        // Asset file name used both for the animation here and as an extra for the detail screen.
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

    ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
    try {
        // The whole GIF is read into memory as bytes before being handed to the view; if the asset
        // cannot be opened, the screen carries on without an animation.
        InputStream inputStream = getAssets().open(ejercicioGif);
        byte[] bytes = IOUtils.toByteArray(inputStream);
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
    } catch (IOException e) {

    }

    // Tints the exercise icon red with SRC_IN, which keeps the icon's shape and replaces its
    // colours.
    ImageView ejerImageView =(ImageView) findViewById(R.id.ejer12);
        ejerImageView.setImageResource(R.drawable.ic_ejercicios);
        ejerImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

    ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_01);


        //var para pasar datos a otra actividad en linear pausa
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Tapping the info row pauses the count and opens the detail screen with the exercise's
        // title, description, GIF and video id as extras.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            //Load Ads into Banner Ads
            setUpBottomBanner();
        }

    //TextView para muestra la nota
    TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

    // Obtain a reference to the SharedPreferences file for this app
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    //duracion del ejercicio en segundos
    String pause = "40";
        // The count length comes from a fixed string parsed to 40 seconds.
        duration = Integer.parseInt(pause);

    //Progress bar animación
    progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar fills from the opposite side.
        progressBar.setRotation(180);

    textView = (TextView) findViewById(R.id.timer);

    //texto a voz
    ttsManager = new TTSManager();
        // Set up here so the voice prompts in the timer and the buttons can queue speech later.
        ttsManager.init(this);


    // convertir en milisegundos
    final long duration_ms =  duration * 1000;


    //info de rutina
        final ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();//paro gif
                isPaused = true;//marco pausa

                // The count is paused before the routine info appears, and stays paused until the
                // continue button is pressed.
                DC1ActM3 cc = new DC1ActM3(P12.this);
            }
        });

    // Crea un contador
    countDownTimer = new CountDownTimer(duration_ms, 100) { // comienza a contar, intervalo de 100ms

        @Override
        public void onTick(long millisUntilFinished) {

            // A pause or cancel does not stop the timer immediately; the next tick lands here and
            // cancels it, leaving timeRemaining at the previous tick's value. While running, 39950
            // ms left shows "39" (integer division), and the bar value is 39950 / (40 * 10) = 99,
            // so it moves from 100 at the start down toward 0.
            if (!isPaused && !isCanceled) {
                //cuenta de tiempo
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                //actualiza la barro de progreso
                int value = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(value);
                timeRemaining = millisUntilFinished;
            } else {
                cancel();//paro contador
            }
        }

        //cuando número de contador es menor de 1, se marca el fin y realiza lo siguiente
        public void onFinish() {

            //si esta configurado para sonadro timbre
            if (sharedPref.getBoolean("pito", true)) {
                // Both sounds default to on, so with no saved setting the whistle plays and the
                // exercise name is spoken.
                SoundPool.playWhistle(getApplicationContext());
            }

            //preference esta configurado como verdadero para sonido de voz
            if (sharedPref.getBoolean("voz", true)) {
                String devolver = ejercicioName;
                ttsManager.initQueue(devolver);
            }

            // Clears the bar so it does not keep showing its last value during the move to the
            // next screen.
            progressBar.setProgress(0);//borra animacion

            Intent intent = new Intent(P12.this, M12.class);
            startActivity(intent);
            overridePendingTransition( 0, 0);
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity, so Back from M12 does not return here.
            finishAffinity();
        }
    }.start();

    //cerrar rutina
    ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog also pauses the count; choosing to continue in it only
                // dismisses it, and the continue button must still be pressed to resume.
                DialogCerrarRutina cp = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();//paro gif
                isPaused = true;//marco pausa
            }
        });

    //compartir
    ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();//paro gif
                isPaused = true;//marco pausa

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sends a plain-text store link through the system chooser; the count stays paused
                // afterwards.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

    //Continuar
    ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "continue" prompt is spoken before the paused check, so it plays even when
                // the count is already running.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }

                // When not paused there is nothing to resume, and returning here keeps a second
                // timer from starting.
                if (!isPaused) {
                    return;
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Crea un contador
                if (countDownTimer != null) {
                    // Cancels the old timer before it is replaced, in case it has not yet seen the
                    // pause flag on a tick.
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, for example 25300 ms, so the label resumes
                // at 25 and the bar at 25300 / 400 = 63, since the divisor is still the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // comienza a contar, intervalo de 100ms

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //cuenta de tiempo
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //actualiza la barro de progreso
                            int value = (int) (millisUntilFinished / (duration * 10));
                            // Same pause-by-flag handling as the first timer, which lets the pause
                            // button stop this timer too.
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();//paro contador
                        }
                    }

                    //cuando número de contador es menor de 1, se marca el fin y realiza lo siguiente
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String devolver = ejercicioName;
                            ttsManager.initQueue(devolver);
                        }

                        progressBar.setProgress(0);//borra animacion

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // Same end-of-exercise steps as the first timer: sounds if enabled, clear
                        // the bar, open M12 and close the task's stack.
                        finishAffinity();
                    }
                }.start();
            }
        });

    //Pausar
    ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only stops the GIF and sets the flag; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continua);
                }
            }
        });

        //boton izquierdo anterior
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arming a resume while this screen is left.
                isCanceled = true;//marco activity cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the z76 name here, while the right button speaks the z77 name.
                    String devolver = ejercicio0Name;
                    ttsManager.initQueue(devolver);
                }

                // finish() is used instead of finishAffinity(), so only this screen is closed on
                // the way to M11.
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        //boton derecho posterior
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;//marco activity cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    String devolver = ejercicioName;
                    ttsManager.initQueue(devolver);
                }
                // Skipping ahead uses the same target as the timer's end, but finish() closes only
                // this screen.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


    // Load the InterstitialAd and set the adUnitId (defined in values/strings.xml).
    mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        AdListener listener = (new AdListener() {
        @Override
        public void onAdClosed() {
        // Requests a fresh ad after each one is closed, so one is ready for the next exit.
        requestNewInterstitial(); // Load the next interstitial.
        }
        });
        mInterstitialAd.setAdListener(listener);
        // First load happens at creation, whether or not the user is subscribed; the subscription
        // check happens only when the ad would be shown.
        requestNewInterstitial(); // Load the next interstitial.

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the remaining-time restart and
            // the voice prompt behave the same as a manual press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is running is stopped and armed for resume; one paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick, since ticks may not arrive
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses the count and asks through the same dialog as the
        // close button.
        DialogCerrarRutina cn = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //dialog para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in the constructor, so creating an instance is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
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

                    // Leaving opens C1ActM3 before any interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), C1ActM3.class));

                    // Only a user with none of the three subscription flags set is shown the
                    // interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // suscrito: sin anuncio
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // suscrito: sin anuncio
                    }
                    else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        // suscrito: sin anuncio
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marked cancelled so that onStop, which runs as this screen finishes, does
                    // not arm a resume.
                    isCanceled = true;//marco activity cancelada
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Banner de Anuncios habitual en la parte inferior
    private void setUpBottomBanner() {
        // Banner request tagged with DEVICE_ID as a test device; it runs only for users who are
        // not subscribed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P12.DEVICE_ID)
                .build();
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

    //reanudar bottom banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, and this check guards against that lookup having
        // returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //pausar bottom banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //destruir bottom banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //cargar un nuevo interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P12.DEVICE_ID)
                .build();

        // Called once from onCreate and again after each interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }

}
