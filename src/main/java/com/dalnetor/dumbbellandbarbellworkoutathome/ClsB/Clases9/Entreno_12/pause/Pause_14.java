/*
 * Runs a one-minute rest countdown before the next exercise, showing that exercise's title and
 * animated GIF. When the countdown ends it can play a whistle and speak the exercise name, then
 * opens the next exercise screen. The pause, info, share and close controls only set the isPaused
 * or isCanceled flags, and the next timer tick cancels the timer. A continue click builds a new
 * timer from timeRemaining, and onStop and onStart reuse that path through resumeOnStart.
 * Subscription flags in a private preferences file decide whether the banner and interstitial ads
 * load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds all of the rest-screen logic in onCreate's listeners and the lifecycle callbacks, which
 * share the fields below.
 */
public class Pause_14 extends AppCompatActivity{
    /**
     * These are the default app preferences. They supply the "pito" (whistle) and "voz" (voice)
     * switches, and both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds. It is used both for the timer's starting milliseconds and as the
     * divisor in the progress calculation.
     */
    private int duration;
    /**
     * Either of these two flags stops the running timer at its next tick. A paused timer is never
     * restarted; the continue button replaces it with a new one.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while unpaused. A continue click starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * The subscription flags live in this private file, separate from the default preferences that
     * hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored, so the app counts as unsubscribed until a
     * true value is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.barra_m6_1);
        //Próximo ejercicio
        ejercicioName = getResources().getString(R.string.barra_m6_1);
        //Informacion del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        //GIF del ejercicio
        ejercicioGif = "barra_m6_1.gif";
        //ID del Video
        ejercicioVideo = "sZkBV9rtU_k";
        //Título del Ejercicio
        TextView ejerciciotxt = (TextView) findViewById(R.id.titulo);
        // The title shows the upcoming exercise, the same string spoken when the countdown ends.
        ejerciciotxt.setText(ejercicioName);
        // hook up the GIF image view from the layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // get the GIF data from the assets folder and push it into the GifImageView instance
        InputStream inputStream = null;
        // Reads the whole GIF asset into a byte array for the view. If opening or reading throws
        // IOException, the catch ignores it and the rest of setup still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //icono del ejercicio en rojo
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource, marking
        // this exercise in the routine strip.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //cargar imagen de la rutina
        ImageView imagen_entreno = findViewById(R.id.image);
        imagen_entreno.setImageResource(R.drawable.clases_b_09);
        //Cuadro de información
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, which freezes the countdown.
        // The user resumes it later with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
        // Main Ad Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. If it is true the banner is hidden, and
        // the nested biyearly and yearly checks only hide it again. If it is false the banner is
        // loaded.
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
        TextView textato = findViewById(R.id.textPausa);
        textato.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 60-second rest, which gives millisInFuture = 60 * 1000 = 60000 below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);
        long millisInFuture = duration * 1000;
        //DIALOG INFO
        ImageView infe = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog freezes the countdown and the GIF in the same way as the detail
        // screen.
        infe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno12 fondo = new DialogInfoClase9Entreno12(Pause_14.this);
            }
        });
        // Ticks every 100 ms. Each active tick shows the whole seconds left and sets progress to
        // ms / (duration * 10). With 60000 ms that gives 100, and with 30000 ms it gives 50. A
        // reading of 59999 ms shows "59".
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A tick that finds either flag set cancels this timer, so pausing takes
                    // effect within about 100 ms.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // On completion it plays the whistle and speaks the next exercise name, each only
                // if its switch is on. It then empties the bar, opens the next exercise and closes
                // this activity together with the ones beneath it in the task.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //cerrar
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        // Closing asks for confirmation through the dialog and freezes the countdown while it is
        // open.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        // Sharing freezes the countdown before handing a plain-text message to the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //boton continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Continue clears both flags and cancels any existing timer. It then starts a new timer
        // with the same tick and finish logic for the remaining time. For example, after a pause
        // at 42350 ms, the new timer runs 42350 ms and shows "42".
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the remaining time before anything is cancelled, so the new timer starts
                // where the last active tick left off.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio1 = ejercicioName;
                            ttsManager.initQueue(ejercicio1);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(siguiente);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //BOTÓN PAUSA
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks the cue. The timer stops itself at its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sn_pause);
                    }
                }
        });
        //BOTÓN RETROCEDER
        ImageView retroceder = (ImageView)findViewById(R.id.left);
        // Going back sets both flags so no pending tick keeps counting, then opens the previous
        // exercise. It uses finish() here rather than finishAffinity(), so only this screen
        // closes.
        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent anterior = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BOTÓN AVANZAR
        ImageView avanzar = (ImageView)findViewById(R.id.right);
        // Skipping forward opens the next exercise screen without waiting for the countdown or
        // playing the whistle.
        avanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }
                Intent siguiente = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one is closed, so a later show() has content.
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
        // Restarts the GIF on every return to the foreground, including when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, including the spoken cue, to rebuild the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is frozen only if it was actually running. A countdown the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It shows the same confirmation dialog as the
        // close button and freezes the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Adds the test device id to each interstitial request, which is loaded again after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        // Uses the same request setup as the interstitial. The listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and releases along
        // with the screen.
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
    //DIALOGO
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only create an instance.
         * It can be dismissed by tapping outside it or the back key, which leaves the countdown
         * paused.
         */
        private DialogCerrarRutina(){
            final Dialog dialog = new Dialog(Pause_14.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //botones del popup
            ImageView salir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button detener = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //acciones botones
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //DETENER RUTINA
            detener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stopping the routine returns to the routine screen. It shows the
                    // interstitial only when the monthly flag is false, and sets isCanceled so no
                    // further tick runs before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno12.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not restart the countdown; the user must press
                    // continue.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
