/*
 * Runs one timed exercise in a workout sequence: it shows the exercise title, an animated GIF read
 * from assets and a 40-second countdown with a progress bar, then opens the next screen when time
 * runs out. The flags isPaused and isCanceled and the field timeRemaining link the timer to the
 * buttons and lifecycle callbacks. Each tick cancels its own timer once either flag is set, and
 * the continue button starts a fresh timer from the last recorded remaining time. Subscription
 * flags in a private preferences file decide whether ads are loaded, and the "voz" and "pito"
 * preferences gate the spoken and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "voz" (voice) and "pito" (whistle) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every button that interrupts the exercise; it is cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so that any timer still ticking stops itself rather than
     * updating views or navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so that onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; it sets the timer length and the divisor used for the progress
     * value.
     */
    private int duration;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created in onCreate and reloaded after every close, so that the quit dialog can show an
     * already loaded ad.
     */
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the "MyPrfDB" file privately, where the subscription flags are stored under the
     * item ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }
    /**
     * Returns false for any item never saved, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit() writes synchronously before it returns, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // set portrait orientation
        setContentView(R.layout.activity_clase_ejercicio); // set the layout

        // Code for info button
        ImageView dialogButton = findViewById(R.id.buttonInfoClases);
        // Pauses the timer through the shared flag without resuming it; the user must press
        // continue after the dialog.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // stop animation
                isPaused = true; // pause timer
                new DialogInfoClases5Nivel3Entreno12(M7.this); // show dialog for class information
            }
        });

        // Exercise information
        ejercicioName = getResources().getString(R.string.z102); // exercise name
        ejercicioDesc = getResources().getString(R.string.Desc_z102); // exercise description
        // Asset file name opened below through the AssetManager and also passed to the detail
        // screen.
        ejercicioGif = "z102.gif"; // path to exercise gif file
        ejercicioVideo = "qWGC6RQJqGk"; // exercise video id
        ejercicioNext = getResources().getString(R.string.z37); //el siguiente ejercicio

        // Set exercise image and name
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        // Play exercise gif file
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory for the view. If the asset can't be opened, the view
        // stays without animation and the rest of setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Agregar las funcionalidades del botón de información del ejercicio
        final String titu1 = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

// Mostrar imagen asociada al ejercicio actual
        image = findViewById(R.id.ejer7);
        image.setImageResource(R.drawable.ic_tool_8);


// Agregar a cada ejercicio la capacidad de mostrar información
        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        // Passes the title, description, GIF asset name and video id to DetailActCls. Because
        // isPaused is already true when onStop runs, no auto-resume is arranged, so on return the
        // timer waits for continue.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Intent that calls DetailActCls class
                gifImageView.stopAnimation(); // Detiene la reproducción del gif
                isPaused = true; // Pausa el temporizador
                Intent i=new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo",titu1);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);

                startActivity(i);
            }
        });

// Obtenemos las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40 seconds, which gives durationInMillis = 40000 and a progress divisor of
        // 400.
        String strDuration = "40";
        duration = Integer.parseInt(strDuration);

// Verificamos si el usuario ha adquirido alguna suscripción
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the outcome: when it is true the banner is hidden,
        // otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

// Agregando la funcionalidad para continuar el temporizador cuando se presiona el botón "Continuar"
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a new timer rather than restarting the old one, because the old one
        // cancelled itself on its first tick after the pause.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still in flight, so that two timers never tick and finish at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100; with duration 40, for example,
                            // 40000 / 400 = 100 and 20000 / 400 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Check if sound is enabled and announce that the class continues
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_start_class = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_start_class);
                }
            }
        });
// Agregando la funcionalidad para pausar el temporizador cuando se presiona el botón "Pause"
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer sees it on its next tick, at most 100 ms
        // later, and cancels itself, leaving timeRemaining at the last live value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_start_class = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_start_class);
                }
                isPaused = true;
            }
        });

// Agregando la funcionalidad para volver al ejercicio anterior cuando se presiona la flecha izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting isCanceled as well as isPaused makes sure the old timer stops itself once this
        // activity is replaced by the previous exercise, P7.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cuentaAtrás = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(cuentaAtrás+ejercicioName);
                }
                Intent i;
                // overridePendingTransition(0, 0) and finish() make the switch look in place and
                // keep this screen off the back stack.
                i = new Intent (M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
// Agregando la funcionalidad para avanzar al siguiente ejercicio cuando se presiona la flecha derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        // Mirrors the left arrow, but skips ahead to P8 and announces the next exercise name, as
        // happens when the timer finishes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String cuentaAtrás = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(cuentaAtrás+ejercicioNext);
                }
                Intent i;
                i = new Intent (M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// Agregando la funcionalidad para mostrar un cuadro de diálogo de cierre cuando se presiona el botón "Cerrar"
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the confirm dialog and pauses; resuming needs the continue button, because closing
        // the dialog doesn't clear the flag.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
// Agregando la funcionalidad para compartir la aplicación cuando se presiona el botón "Compartir"
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before opening the share chooser, so the countdown does not run out while the
        // user is away.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it shrinks toward the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

// Initialize TextToSpeech for voice announcements.
        ttsManager = new TTSManager();
        ttsManager.init(this);

// Initialize countdown timer with specified duration in seconds.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer. Once a flag is set, the timer
                // cancels itself instead of touching the views, and timeRemaining is not
                // overwritten.
                if (!isPaused&&!isCanceled) {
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
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built with the application context, and its unit id is read from
        // resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading again on each close keeps an ad ready for the next time the quit button shows
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted; the auto-resume below then covers a timer that was
        // live when the screen was hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a continue click, so resuming reuses the same path: a fresh timer from
            // timeRemaining and the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live timer is paused here and flagged for resume; a timer the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it shows the same confirm dialog as the close
     * button and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
// create a DialogCerrarRutina instance to prompt the user if they really want to exit the exercise
        new DialogCerrarRutina(M7.this);
// stop the gif animation and pause the timer
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, meaning the countdown reached zero without being
     * paused or canceled first.
     */
    private void onCountdownFinish() {
// reset the progress bar
        progressBar.setProgress(0);

// play the whistle sound if the whistle setting is enabled
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

// announce the next exercise if the voice setting is enabled
        if (sharedPref.getBoolean("voz", true)) {
            String cuentaAtrás = getResources().getString(R.string.pausa);
            ttsManager.initQueue(cuentaAtrás+ejercicioNext);
        }

// navigate to the P8 activity
        Intent i;
        // Natural end of the exercise: it moves on to P8, the same target as the right arrow.
        i = new Intent(M7.this, P8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without the monthly flag; the listener callbacks are empty and take no
     * action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks matter because the banner field is assigned only after the activity
        // starts creating its views.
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
     * Each call starts a new load of the interstitial, reusing the test-device request that the
     * banner also uses.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    // Cuadro de diálogo para confirmar si el usuario desea salir de la actividad actual

    private class DialogCerrarRutina {
        // Inicializa el cuadro de diálogo y muestra las opciones "Continuar" o "Salir"
        private DialogCerrarRutina(Context context1){
            // This is an inner class, so its handlers can call finishAffinity, startActivity and
            // the preference helpers on this activity. Cancelable means back or an outside tap
            // dismisses it, like the close icon.
            final Dialog dialog = new Dialog(context1);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialog_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialog_quit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialog_nexte = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });

            // Clears every activity in this task, then opens the routine screen C5N3E12 from the
            // application context.
            dialog_quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity(); // Cerrar todas las actividades
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class)); // Volver a la rutina

                    // Mostrar el anuncio intersticial solo si no hay suscripción mensual
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
                        // As with the banner, the monthly flag alone decides: when it is false the
                        // interstitial is shown. Afterwards isCanceled stops any timer that is
                        // still ticking.
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

//Detener el CountDownTimer
                    isCanceled = true;
                }
            });

            // Only dismisses the dialog; the exercise stays paused until the continue button is
            // pressed.
            dialog_nexte.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss(); //Cerrar cuadro de diálogo
                }
            });

            dialog.show(); //Mostrar cuadro de diálogo
        }
    }

}
