/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, its animated GIF, a draining progress bar and the seconds left. A CountDownTimer ticking
 * every 100 ms drives the screen. The buttons never stop it directly; they set the shared isPaused
 * and isCanceled flags, and the next tick reads them and cancels the timer, while timeRemaining
 * keeps the last shown time so Continue can build a new timer from it. A finished countdown can
 * whistle and speak, then opens MainActivity14 and closes this screen. Subscription flags in a
 * private preference file decide whether ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /***** Anuncio *****/
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built here, so the device it names is registered as a test device
     * for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; /*** ID Dispositivo ***/

    /*** SUSCRIPCION ***/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the file that holds the subscription flags; mode 0 is Context.MODE_PRIVATE, so only
     * this app reads it, and the application context keeps it independent of this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so a fresh install counts as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, itemValue);
        editor.commit();
    }

    /**
     * Barra progreso
     */
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 60 in onCreate and also used on every tick to scale the
     * progress bar.
     */
    private int duration;
    /**
     * Default app preferences, read for the "pito" whistle and "voz" voice switches, both treated
     * as on unless stored false; separate from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TextView textView;

    /**
     * TextToSpeech
     */
    private TTSManager ttsManager = null;

    /**
     * Intervalo de tiempo
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; Continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after the screen comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * Vistas
     */
    private GifImageView gifImageView;

    /**
     * Contenido
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same string resource, so the back button and the finished
        // countdown announce the same title.
        ejercicio0Name = getResources().getString((R.string.barra_m2_14)); /** Ejercicio anterior*/
        ejercicioName = getResources().getString((R.string.barra_m2_14)); /** Ejercicio siguiente*/
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        // Asset name read into bytes below and also passed to the detail screen; if opening or
        // reading it throws IOException, the exception is caught and ignored and the view stays
        // without animation.
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        /** GIF */
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        /** Imagen tipo ejercicio */
        final ImageView ejercicios = findViewById(R.id.ejer14);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /** Imagen indicativa */
        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_08);

        /** Abrir detalles del ejercicio */
        final LinearLayout des = findViewById(R.id.info);
        // Copied into final locals so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;
        // Opening details pauses the GIF and the countdown; on return onStart does not resume the
        // timer, because isPaused was already true at onStop and resumeOnStart stayed false, so
        // the user must press Continue.
        des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Pausar animación GIF */
                gifImageView.stopAnimation();
                /** Pausar Cuenta Regresiva */
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /**
         * Mostrar anuncio - si no está adquirido el Plan
         **/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored true; otherwise setUpBottomBanner
        // requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        /** PAUSA */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /** Barra Tiempo **/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds of rest; time below converts it to milliseconds, 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /** TTs */
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long on assignment; it is 60000 here.
        final long time = duration * 1000;

        /** Info Dialog */
        final ImageView buttonInfoEntreno = findViewById(R.id.buttonInfoClases);
        buttonInfoEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Pausar animación GIF */
                gifImageView.stopAnimation();
                /** Pausar Cuenta Regresiva */
                isPaused = true;
                new DialogInfoWeider(Pause_14.this);
            }
        });

        /** temporizador */
        countDownTimer = new CountDownTimer(time, 100) {
            // Progress is millisUntilFinished / (duration*10), the percent of the full duration
            // still left: with 35000 ms left, 35000 / 600 = 58 and the text shows 35000 / 1000 =
            // 35.
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags: the first tick after either is set
                // cancels this timer, leaving timeRemaining at the value of the last tick that
                // ran.
                if (isPaused || isCanceled){
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only if no tick saw a flag set. Whistle and voice default to on; finishAffinity
            // finishes this activity and those below it with the same affinity, so back from the
            // next exercise does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String lastWord = ejercicioName;
                    ttsManager.initQueue(lastWord);
                }

                progressBar.setProgress(0);
                /** Ir a la siguiente actividad (ejercicio)) */
                Intent act = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(act);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        /** Cerrar la rutina */
        final ImageView buttonCerrarClases = findViewById(R.id.buttonClose);
        // Closing pauses the countdown; the dialog's own close and Continue buttons only dismiss
        // it, so the timer stays paused until this screen's Continue button is pressed.
        buttonCerrarClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                /** Pausar animación GIF */
                gifImageView.stopAnimation();
                /** Pausar Cuenta Regresiva */
                isPaused = true;
            }
        });

        /** Compartir */
        final ImageView buttonCompartirEntreno = findViewById(R.id.buttonShare);
        buttonCompartirEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Pausar animación GIF */
                gifImageView.stopAnimation();
                /** Pausar Cuenta Regresiva */
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /** Continuar */
        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also run by onStart through performClick, so coming back to a screen whose
                // countdown was running speaks the continue phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String lastWord = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(lastWord);
                }
                //Continuar animación GIF
                gifImageView.startAnimation();
                //Continuar Cuenta Regresiva
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it at once.
                isCanceled = false;
                // Resuming builds a new timer from the saved remaining time. Each Continue press
                // cancels the timer still running, if any, before it starts another one.
                final long time = timeRemaining;
                //Iniciar Cuenta Regresiva
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Paused with timeRemaining 35000, the new timer counts down 35 s; progress still
                // divides by duration*10, so the bar resumes at 58 instead of refilling. Its tick
                // and finish logic repeat the first timer's, so a change to one must be made to
                // both.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String lastWord = ejercicioName;
                            ttsManager.initQueue(lastWord);
                        }
                        progressBar.setProgress(0);

                        /** Ir a la siguiente actividad */
                        Intent act = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(act);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        /** Pausar */
        final ImageView buttonPausa = findViewById(R.id.pausa);
        // Only the flag is set, so the timer cancels itself on its next tick, while the GIF stops
        // right away.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** Pausar animación GIF */
                gifImageView.stopAnimation();
                /** Pausar Cuenta Regresiva */
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String lastWord = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(lastWord);
                }
            }
        });

        /** Ejercicio anterior */
        final ImageView buttonMapa1 = findViewById(R.id.left);
        // Setting both flags makes the running timer cancel itself on its next tick, so it cannot
        // reach onFinish and launch MainActivity14 after leaving; unlike onFinish, finish() closes
        // only this screen.
        buttonMapa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String lastWord = ejercicio0Name;
                    ttsManager.initQueue(lastWord);
                }
                /** Ir a la actividad anterior */
                Intent act = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(act);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /** Ejercicio siguiente */
        final ImageView buttonMapa2 = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same next screen that onFinish would.
        buttonMapa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused= true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String lastWord = ejercicioName;
                    ttsManager.initQueue(lastWord);
                }
                /** Ir a la actividad siguiente (ejercicio) */
                Intent act = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(act);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /***** Anuncio *****/
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The interstitial is loaded here so the quit dialog can show it; each time it closes, the
        // listener requests a fresh ad.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Peticion Anuncio
        requestNewInterstitial();
        /*** FIN anuncio ***/
    }

    /**
     * Gif
     */
    @Override
    protected void onStart() {
        // Restarts the GIF stopped in onStop; if the countdown was running when the screen was
        // stopped, clicking Continue in code rebuilds the timer from timeRemaining.
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        // Only a running countdown is marked for resume; the timer is cancelled here directly
        // instead of waiting for a tick to see isPaused.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Cerrar la rutina
     */
    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving, and the countdown pauses while it is
        // shown.
        new DialogCerrarRutina(Pause_14.this);
        /** Pausar animación GIF */
        gifImageView.stopAnimation();
        /** Pausar Cuenta Regresiva */
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog in its constructor, so callers only create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            /**Cerrar */
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            /** Abandonar Entreno */
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting opens the routine screen, shows the interstitial unless the monthly
                    // flag is stored true, then sets isCanceled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            /**Continuar - Descartar */
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // Dismissing keeps the countdown paused; the user resumes it with the screen's
                // Continue button.
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /***** Anuncio *****/
    private void requestNewInterstitial() {

        // Called at startup and after each interstitial closes, so a freshly requested ad is
        // loading for the next quit.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Anuncio Banner
     */
    private void setUpBottomBanner() {

        // Loads one banner request; the listener attached below has empty callbacks.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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

    /**
     * Anuncio --- onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity; the null checks
        // cover a banner that was never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Anuncio --- onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Anuncio --- onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
