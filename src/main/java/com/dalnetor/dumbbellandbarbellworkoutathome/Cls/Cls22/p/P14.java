/*
 * Runs one timed exercise screen in a workout circuit: it shows the exercise title and an animated
 * GIF read from assets, counts down 50 seconds with a progress bar, and then moves on to the next
 * screen, M14. A single CountDownTimer is shared by the pause, continue and lifecycle handlers
 * through the isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing only sets a
 * flag, and the next tick cancels the timer; continuing starts a new timer from timeRemaining.
 * Spoken cues go through TTSManager and the whistle through SoundPool, each gated by a
 * default-preference switch. Ads are shown unless the subscription flag read from PREF_FILE is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step, with the back and forward buttons leading to M13 and M14.
 */
public class P14 extends AppCompatActivity {
    /**
     * ejercicio0Name is what is spoken when going back; ejercicioName is the title, and it is also
     * spoken when going forward or when the timer finishes.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it is also the divisor that scales the remaining milliseconds
     * to progress.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences holding the "voz" (speech) and "pito" (whistle) switches; both
     * default to true when absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer on its next tick and can be undone by Continue; isCanceled
     * marks a navigation away, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running timer was interrupted, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    /* SharedPreferences and SharedPreferences.Editor */
    private SharedPreferences getPreferenceObject() {
        // Subscription flags are kept in the private PREF_FILE store, separate from the default
        // preferences that hold the voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* Get stored value via subscription key */
    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so ads are shown until a flag has been saved.
        return getPreferenceObject().getBoolean(key, false);
    }

    /* Save value via subscription key */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // Metodo de creación de actividad
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloqueo de apaisado
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Contenido de la actividad
        setContentView(R.layout.activity_clase_ejercicio);

        // Title and description come from string resources, so they follow the device language.
        ejercicio0Name =getResources().getString(R.string.z76);
        ejercicioName =getResources().getString(R.string.z77);
        ejercicioDesc =getResources().getString(R.string.Desc_z77);
        // Asset file name, read in full by onCreate and also passed to the detail screen.
        ejercicioGif = "z77.gif";
        ejercicioVideo = "1uZfCPPS5Hk";

        // Nombre del ejercicio
        TextView titulo= (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif de ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Atributos del gif
        try {
            // The whole GIF is loaded into memory; if the asset cannot be opened, the exception is
            // swallowed and the view stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tipo de icono del ejercicio
        ImageView tipoEjercicio = findViewById(R.id.ejer14);
        tipoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour resource.
        tipoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de rutina
        ImageView clasesimagen = findViewById(R.id.image);
        clasesimagen.setImageResource(R.drawable.clases_22);

        // Ventana de información
        final String titu = ejercicioName;
        final String des =ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        // Opens the detail screen with the title, description, GIF and video id; the timer is
        // paused first, so it stops on its next tick.
        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog class builds and shows itself in its constructor, so no reference is
                // kept.
                new DialogInfoClases22NoEquip(P14.this);
            }
        });

        // Declaración del banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Comprobación de gestión de pago
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
            // Only the monthly key decides the outcome: when it is true the banner is hidden
            // whatever the other two keys hold, and when it is false the banner is requested.
            mBottomBanner.setVisibility(View.GONE);
            // No mostrar anuncio //pago realizado
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Mostrar anuncio
            setUpBottomBanner();
        }


        // Texto "Preparate"
        TextView textPausa= (TextView)findViewById(R.id.textPausa);
        // Caption shown above the countdown.
        textPausa.setText(R.string.preparate);

        // Configuración del temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds; startCountDownTimer is given 50 × 1000 = 50000 ms.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        // Temporizador
        textView = (TextView) findViewById(R.id.timer);
        // The TTS engine is initialised before the first timer starts, because onFinish and the
        // button handlers queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Cronometro
        startCountDownTimer(duration * 1000);

        // Botón salir con el dialog
        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        // Pauses the timer while the exit confirmation is open; choosing to stay in the dialog
        // does not resume it, so Continue must be pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; the timer is paused
                // first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón Continuar
        ImageView buttonContinuar=(ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the "continue" cue only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick. For example, pausing at 31.4 s left
                // restarts a 31400 ms timer, and onTick's scaling by the original duration keeps
                // the bar continuous at 62.
                long timeRemainingFIN = timeRemaining;
                startCountDownTimer(timeRemainingFIN);
            }
        });

        // Botón Pausa
        ImageView buttonPausa=(ImageView)findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the timer cancels itself on the next tick,
        // within about 100 ms, and timeRemaining keeps the last value.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón Retroceder
        ImageView buttonLeft=(ImageView)findViewById(R.id.left);
        // Setting isCanceled before finishing keeps onStop from scheduling a resume on this
        // instance.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // No animation is used for the switch, and finish removes this screen from the
                // back stack.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Botón Avanzar
        ImageView buttonRight=(ImageView)findViewById(R.id.right);
        // Skips to the next exercise without waiting for the countdown, the same way onFinish
        // does.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested, so one is ready the next
        // time.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the interstitial that the exit dialog may show.
        requestNewInterstitial();
}

    /**
     * Cancels any existing timer before creating a new one, so that only one timer drives the
     * text, the bar and timeRemaining. The argument is in milliseconds, and it ticks every 100 ms.
     */
    protected void startCountDownTimer(long duration) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // Both flags are checked on every tick, because pausing and navigating only set
                // flags and do not cancel the timer themselves.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Scales the remaining time to a value from 100 down to 0 over the full
                    // duration: with duration 50, 25000 ms gives 25000 / 500 = 50.
                    int pros = (int)(millisUntilFinished / (10 * P14.this.duration));
                    progressBar.setProgress(pros);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here leaves timeRemaining at the previous tick, which Continue
                    // then uses.
                    this.cancel();
                }
            }

            // Runs only when the timer runs out without being cancelled: it plays the whistle and
            // speaks the next exercise name if those switches are on, then opens M14 and clears
            // this task's activities with finishAffinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
    }

    /**
     * The GIF is restarted on every return to the foreground; the timer resumes only if onStop
     * interrupted it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue button's handler, so the voice cue and the
            // restart from timeRemaining match a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the screen leaves the foreground while the timer is running, the timer is cancelled and
     * marked for resume; an already paused or cancelled timer stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Metodo de acción botón hacia atrás
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Metodo de salida con dialog
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed. Its close and
         * continue buttons only dismiss it, leaving the timer paused.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, the same as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar= (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the routine screen Cl22Act, shows the interstitial unless the
                    // monthly flag is set, and finishes this screen.
                    startActivity(new Intent(P14.this.getApplicationContext(), Cl22Act.class));
                    // Comprobación de gestión de pago
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
                        // No mostrar anuncio //pago realizado
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Mostrar anuncio
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled so that the onStop which follows finish does
                    // not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Anuncio
    private void requestNewInterstitial() {
        // Each request adds the test device id before loading into the shared interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Banner
    private void setUpBottomBanner(){
        // Called only when the monthly flag is false; it loads the bottom banner.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        // Both callbacks are empty, so loading and closing the banner trigger nothing else.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    // Ciclo de vida del banner
    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy, and each step is skipped if the view is missing.
        super.onResume();
        //Resume AdMob.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner is separate from the workout timer, which onStop stops.
        super.onPause();
        //Pause AdMob.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        //Destroy AdMob.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
