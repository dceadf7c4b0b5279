/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from the
 * app assets, and counts down 35 seconds with a seconds label and a progress bar. When the
 * countdown ends, a whistle and the spoken exercise name play according to the "pito" and "voz"
 * settings, and the screen moves on to M8. The timer callbacks, the buttons and the start/stop
 * lifecycle all share the isPaused, isCanceled and timeRemaining fields: pausing only sets a flag,
 * and resuming replaces the timer with one built from the remaining milliseconds. The left and
 * right arrows jump to M7 or M8, and the close dialog returns to C5N3E6. A stored subscription
 * flag decides whether the banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when never set.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it changes both
     * the timer span and the bar's divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView; // gif view
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file that holds the subscription flags, kept apart from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * True while the countdown should not advance; set by pause, info, share, close and back, and
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a tick that is still pending cancels its timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on every running tick; it stays 0 until the first tick, so a resume
     * before then passes 0 ms to the new timer.
     */
    private  long timeRemaining = 0 ; // Set default time
    /**
     * Replaced by a new instance on each resume, so code that cancels it must read the field at
     * that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so that onStart resumes it. A countdown
     * the user paused is not restarted.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the previous exercise, spoken when the left arrow goes back to M7.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the file in private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and pauses the countdown; closing the dialog does
        // not resume it.
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno6 alert = new DialogInfoClases5Nivel3Entreno6(P8.this);
            }
        });
        // Exercise texts come from string resources; the GIF asset name and video id are fixed for
        // this screen.
        ejercicio0Name = (getResources().getString( R.string.z15 ) );
        ejercicioName = (getResources().getString( R.string.z78 ) );
        ejercicioDesc = (getResources().getString( R.string.Desc_z78 ) );
        ejercicioGif = ("z78.gif" ) ;
        ejercicioVideo =("P4JLDGwpY1w" );
        TextView ejercicioTitle = (TextView)findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; on an IOException
        // the view stays empty and the countdown still runs.
        try {
            // Cargar el archivo GIF como InputStream
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream); // Convertir el InputStream a un arreglo de bytes
            // Configurar el arreglo de bytes en la vista ImageView con soporte para GIF
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error al cargar el archivo GIF
        }
        ImageView ejercicioIcon = (ImageView)findViewById(R.id.ejer8);
        ejercicioIcon.setImageResource( R.drawable.ic_ejercicios );
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clasesIcon = (ImageView)findViewById(R.id.image);
        clasesIcon.setImageResource( R.drawable.clases_05 );
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;
        LinearLayout infoEjercicio = (LinearLayout)findViewById(R.id.info);
        infoEjercicio.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise through the "titulo", "desc", "gif" and
                // "video" extras, and this screen stays paused underneath.
                Intent sigui = new Intent(P8.this , DetailActCls.class);
                sigui.putExtra("titulo", titulo);
                sigui.putExtra("desc", desc);
                sigui.putExtra("gif", gif);
                sigui.putExtra("video", video);
                startActivity( sigui );
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner shows depends only on the monthly flag: when it is true the banner is
        // hidden, and otherwise setUpBottomBanner requests an ad.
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
        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);
        // leemos la info guardada en el activity settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives millisUpTo = 35 * 1000 = 35000 ms, with a tick every 100 ms.
        duration = Integer.parseInt("35"); // numero de segundos
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 1000 = 1 sec, 1000 * 60 = 1 min, 1000 * 60 * 60 = 1 hora
        long millisUpTo = duration * 1000;
        // contador de 'x' seg a 'y' seg
        countDownTimer = new CountDownTimer(millisUpTo, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or cancelling only sets a flag, and the next tick sees it and calls
                // cancel(). Resuming cancels this timer and builds a new one from timeRemaining
                // instead of restarting it.
                if (!isPaused && !isCanceled) {
                    // onTick() se invoca cada 0.1 segundo
                    textView.setText("" + millisUntilFinished / 1000); // actualizo el tiempo en el TextView
                    // Divides by duration * 10, so with 35 s: 35000 / 350 = 100 at the start,
                    // 17500 / 350 = 50 at the halfway point, and 0 at the end. The seconds label
                    // truncates, so 34999 ms shows "34".
                    int progress = (int) (millisUntilFinished / (duration * 10));  // calculamos el progreso
                    progressBar.setProgress(progress);  // actualizamos el progreso
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    cancel(); // detiene el temporizador
                }
            }
            public void onFinish() {
                // Both checks default to true, so the whistle and the voice play unless the user
                // turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz" , true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8 .this, M8.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // returning from M8 does not land back on a finished countdown.
                finishAffinity();
            }
        }.start(); // countdown starts
        ImageView cerrarClase = (ImageView)findViewById(R.id.buttonClose);
        cerrarClase.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // first so it does not run out while the dialog is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser, after pausing the
                // countdown and the GIF.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }
        });
        ImageView contin = (ImageView)findViewById(R.id.continuar);
        contin.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume by voice when enabled, restarts the GIF and clears both
                // flags before the new timer starts ticking.
                if (sharedPref.getBoolean("voz" , true)) {
                    String toSpeak = getResources().getString( R.string.sn_weiter );
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick, not from the full duration, so time spent
                // paused is not counted.
                long countdownTimer = timeRemaining; // reanuda desde el tiempo restante
                // contador de ms'z' a ms'y'
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never update the same views
                    // or both reach onFinish.
                    countDownTimer.cancel();
                }
                // The new span is only the remaining time, but progress still divides by duration
                // * 10, so the bar continues where it stopped; for example, 12000 ms left gives
                // 12000 / 350 = 34.
                countDownTimer = new CountDownTimer(countdownTimer, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // onTick() se invoca cada 0.1 segundo
                            textView.setText("" + millisUntilFinished / 1000); // actualizo el tiempo en el TextView
                            int progress = (int) (millisUntilFinished / (duration * 10));  // calculamos el progreso
                            progressBar.setProgress(progress);  // actualizamos el progreso
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel(); // detiene el temporizador
                        }
                    }
                    // Like the first timer, this finish path plays the whistle if "pito" is on and
                    // speaks if voice is enabled.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz" , true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8 .this, M8.class);
                        startActivity( intent );
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); // countdown starts
            }
        });
        ImageView pauseClase = (ImageView)findViewById(R.id.pausa);
        pauseClase.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the GIF and sets the flag; the running timer cancels itself
                // on its next tick, and timeRemaining keeps the last value for the continue
                // button.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz" , true)) {
                    String toSpeak = getResources().getString( R.string.sn_pause );
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        ImageView izq = (ImageView)findViewById(R.id.left);
        izq.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick even after the activity
                // is gone. finish() closes only this screen before M7 opens, and the previous
                // exercise name is spoken.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz" , true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(P8 .this, M7.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView der = (ImageView)findViewById(R.id.right);
        der.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M8 at once, speaking this exercise's name as onFinish does, but
                // with finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz" , true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(P8 .this, M8.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The interstitial is set up here and loaded straight away, so an ad can be ready when the
        // exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, because an interstitial that has been shown cannot be
        // shown again.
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
        // Restarts the GIF on every return to the foreground. When onStop interrupted a running
        // countdown, a simulated tap on continue rebuilds the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for auto-resume; a countdown the user
        // paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina alert = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds a request with the test device registered and starts loading into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Called only when the monthly flag is false; it loads the bottom banner. Its listener methods
     * only call the default behaviour.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner so its loading and
        // refresh follow the screen's lifecycle.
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
     * Confirmation dialog for leaving the routine; creating an instance is what shows it, and the
     * instance is not kept.
     */
    private class DialogCerrarRutina { // dialog para salir de la rutina
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon; the
            // countdown stays paused either way.
            dialog.setCancelable(true);
            ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(dialogColor);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task and opens C5N3E6; the interstitial is shown only when the
                    // monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E6 .class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled so any tick still pending cancels its timer
                    // instead of updating views.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the continue
                    // button on the screen is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
