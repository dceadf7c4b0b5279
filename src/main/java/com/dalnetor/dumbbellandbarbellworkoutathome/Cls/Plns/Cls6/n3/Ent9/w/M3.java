/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and a looping
 * GIF, counts down 40 seconds with a number and a progress bar, and then moves on to the next
 * screen. Pausing only sets a flag, and the next tick cancels the timer. Resuming builds a fresh
 * timer from the milliseconds saved on the last tick. Voice prompts and a whistle follow flags in
 * the default preferences, while banner and interstitial ads follow a subscription flag kept in a
 * separate preference file. The previous and next arrows, the end of the countdown and the exit
 * dialog each leave this screen by starting another activity and finishing this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.DialogInfoClases6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in fields that the click listeners, the timer callbacks and the
 * lifecycle methods all read and write.
 */
public class M3 extends AppCompatActivity {
    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad requests, the banner's and the interstitial's, so that device is
     * registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Declarar publicidad
    private InterstitialAd mInterstitialAd;
    /**
     * Hidden when the monthly subscription flag is set; otherwise setUpBottomBanner loads it.
     */
    private AdView mBottomBanner;
    // Declarar TTS
    private TTSManager ttsManager = null;
    // Declarar shared preferences para el ajuste del pitido
    private SharedPreferences sharedPref;
    // Declaramos el CountDownTimer y las variables de tiempo
    private long timeRemaining = 0;
    /**
     * Each press of continue cancels the current instance and assigns a fresh one that starts from
     * timeRemaining.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can resume it with a simulated
     * press of the continue button.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It also scales the progress bar: millisUntilFinished / (duration
     * * 10) maps the full time to 100 and no time left to 0.
     */
    private int duration;
    /**
     * When true, the next onTick cancels the timer instead of updating the views. It is set by
     * pause, info, share, close, back, both arrows and onStop, and cleared only by continue.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through an arrow or the exit dialog, so any pending tick
     * cancels the timer; continue clears it.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Name used in the voice prompt when this screen hands over to P4.
     */
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Methods for reading shared preference data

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
     * A missing key reads as false, so a user counts as subscribed only after the flag has been
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String subsItem) {
        return getPreferenceObject().getBoolean(subsItem, false);
    }

    /**
     * commit writes the value before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String subsItem, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subsItem, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the rotation that by default recreates the activity, which would
        // build a new 40-second countdown in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the timer before the info dialog is constructed; the
                // timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(M3.this);
            }
        });

        ////////////////////// EJERCICIO QUE SE MUESTRA /////////////////////////
        ejercicioName = getResources().getString(R.string.z78);
        // The GIF value names an asset file, and the video value is only passed on as an extra to
        // the detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        // Next exercise's name, used only in the spoken prompt that announces it.
        ejercicioNext = getResources().getString(R.string.z01);

        /////////////////// GIF ///////////////////
        ejer11 = findViewById(R.id.ejer11);
        // These indicator images are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Inicializamos el objeto GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Cargamos el archivo GIF y mostrarlo en el GifImageView
        try {
            // The whole asset is read into memory because GifImageView takes its frames as a byte
            // array. If reading fails, the exception is ignored and no animation is shown.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Manejar excepción al cargar el archivo GIF
        }

        // Final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        ////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; with the 100 ms tick interval, that is about 400 ticks.
        duration = Integer.parseInt("40"); // Timer de ejercicio
        // Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // -------------------- Publicidad Botton
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag is tested before the banner is hidden; when that flag is
            // false, setUpBottomBanner requests an ad.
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

        // -------------------- Configuramos el botón "continuar" y "pausa"
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Calculamos el tiempo restante a partir del tiempo que se ha pausado el CountDownTimer
                long milis = timeRemaining;

                // Cancelling the earlier instance first keeps a second timer from ticking
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: after a pause with 23,400 ms left, the new timer runs for 23,400 ms and
                // starts near the text 23 and progress 58 (23400 / 400 = 58.5, truncated).
                countDownTimer = new CountDownTimer(milis, 100) {

                    public void onTick(long millisUntilFinished) {

                        // The flags are checked on every tick because pause, info, share and the
                        // arrows only set flags and leave the timer to stop itself here.
                        if (!isPaused && !isCanceled) {
                            // Actualizamos el tiempo programado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso en el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Se guarda el tiempo restante para reanudar el CountDownTimer con el tiempo correcto.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Para voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice is on by default when the voz preference was never saved. ttsManager
                    // is created later in onCreate, but before any click can arrive.
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. timeRemaining keeps the value from the last tick, and
                // continue resumes from it.
                gifImageView.stopAnimation();
                // Para voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // El CountDownTimer se cancela en su siguiente tick
                isPaused = true;
            }
        });

        // Para botón <- Previo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make any pending tick cancel the timer before this activity is
                // finished and P3 is shown.
                isPaused = true;
                isCanceled = true;
                // Para voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces this screen's own exercise name, while the next arrow and the end
                    // of the countdown announce ejercicioNext.
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    ttsManager.initQueue(s + e);
                }
                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                // Zero transition animations make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Para botón --> Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Para voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String e = ejercicioNext;
                    ttsManager.initQueue(s + e);
                }
                // Goes to the same P4 screen that onCountdownFinish opens when time runs out.
                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Para cerrar el activity
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so the returned object is not
                // needed afterwards.
                DialogCerrarRutina alert = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Para compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is already true here, so onStop does not mark the timer for automatic
                // resume, and the countdown stays paused after the user comes back from sharing.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Creamos una instancia del CountDownTimer y del ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar is drawn from the opposite end as it drains from 100 to
        // 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms, ticked every 100 ms; the full time maps to the text 40 and
        // progress 100.
        long tiempo = duration * 1000;
        countDownTimer = new CountDownTimer(tiempo, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Actualizamos el tiempo programado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso en el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Se guarda el tiempo restante para reanudar el CountDownTimer con el tiempo correcto.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // Create the InterstitialAd and set the adUnitId (defined in values/strings.xml).
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad may be ready when the user leaves through the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, but the countdown resumes only if onStop paused a
        // running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so resuming follows the same path: a new timer from
            // timeRemaining plus the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a timer the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Deshabilitar pulsación del botón de atrás
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen; it pauses the timer and
        // opens the exit dialog instead.
        DialogCerrarRutina alert = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor. Only the exit button leaves the
     * screen; the close icon and the continue button just dismiss it, and the timer stays paused
     * until continue is pressed on the main screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press also dismisses the dialog, with the same effect as the
            // continue button.
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Icono cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // Botón salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Botón continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Click on icono cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the Clase6Nivel3Entreno9 screen, then shows an interstitial over it
                    // unless the monthly flag is set.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno9.class));
                    // -------------------- Publicidad Interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any remaining tick of the timer before this activity finishes.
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

    /**
     * Called from onFinish of whichever timer is current. It resets the bar, plays the whistle and
     * the prompt when the pito and voz preferences allow (both on by default), then hands over to
     * P4 without animation.
     */
    private void onCountdownFinish() {

        // Reset the progress bar once the countdown is finished
        progressBar.setProgress(0);
        // Para pitido
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Para voz
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String e = ejercicioNext;
            ttsManager.initQueue(s + e);
        }

        // Inicia la nueva actividad
        Intent i = new Intent(this, P4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    // ------------------- Banner CallBack
    private void setUpBottomBanner() {
        // Create an ad request for the banner.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only when the monthly flag is false; the request marks DEVICE_ID as a test
        // device.
        mBottomBanner.loadAd(bannerAdRequest);

        // Add an AdListener for future callbacks.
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
        // Resume any paused timers or threads
        super.onResume();
        // findViewById returns null when the layout lacks the view, so the banner calls in
        // onResume, onPause and onDestroy are guarded.
        if (mBottomBanner != null) {
            // Forwarding resume and pause lets the AdView stop its work while the activity is not
            // in the foreground.
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        // Pause any active timers or threads
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Perform any final cleanup before an activity is destroyed
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    // Interstitial

    private void requestNewInterstitial() {
        // Create ad request for the interstitial
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // Device test id
        // Called once from onCreate and again from onAdClosed, so a closed interstitial is
        // replaced by a newly loaded one.
        mInterstitialAd.loadAd(adRequest);
    }
}
