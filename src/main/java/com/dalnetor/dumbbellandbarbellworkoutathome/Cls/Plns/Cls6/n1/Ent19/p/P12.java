/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's name and an
 * animated GIF, and counts down 40 seconds on a text view and a progress bar. When the countdown
 * ends it plays a whistle, speaks the name if those options are on, and jumps to M12. isPaused,
 * isCanceled and timeRemaining are shared by the countdown callbacks, the buttons and the
 * lifecycle methods: any handler that sets a flag makes the running timer cancel itself on its
 * next tick, and "continue" starts a fresh timer from timeRemaining. Ads are shown only when no
 * subscription flag is stored in the preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each screen holds its own timer and TTS manager, and hands control on by starting M11, M12 or
 * the routine screen.
 */
public class P12 extends AppCompatActivity {

    /**
     * These five strings are set once in onCreate and are read later by the TTS callbacks, the
     * detail screen and the left button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * The banner is hidden for subscribers, and the interstitial is shown only on the exit path
     * for non-subscribers.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    // Main
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    // Tiempo en seg
    private int duration;
    // TTS
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are only read inside onTick and onStop, so setting one does not stop
     * the timer at once; the next 100 ms tick calls cancel().
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last unpaused tick, and is the length of the timer that
     * "continue" builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is interrupted, so that onStart can resume it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to addTestDevice in both ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The subscription flags live in this private file (mode 0), apart from the default
     * preferences that hold the sound and voice options.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //MÉTODOS PARA GUARDAR LAS SUBSCRIPCIONES
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the item was never saved, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the flag can be read back straight away.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before opening the info dialog; the timer stays stopped until
        // "continue" is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P12.this);

            }
        });

        // EJERCICIO 0 NAME
        ejercicio0Name = getResources().getString(R.string.z74);

        //EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // The GIF is looked up by this file name among the app's assets.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        // SET EJERCICIO NAME

        TextView nombre = findViewById(R.id.titulo);
        // Texto del nombre del ejercicio
        nombre.setText(ejercicioName);

        // SET EJERCICIO GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view. On an IOException nothing is
        // set and the view stays empty, but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Obtener los bytes usando IOUtils
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // IMAGEN ICONO
        ImageView icono = (ImageView) findViewById(R.id.ejer12);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN SUERIOR
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //EJERCICIO ACTUAL
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // INFO
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActCls with the title, description, GIF name and
        // video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent prx = new Intent(P12.this, DetailActCls.class);
                prx.putExtra("titulo", title);
                prx.putExtra("desc", desc);
                prx.putExtra("gif", gif);
                prx.putExtra("video", video);
                startActivity(prx);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Texto PREPARATE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferencias de sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtenemos el tiempo del temporizador
        duration = Integer.parseInt("40");

        // Progressbar
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        // Textview
        textView = findViewById(R.id.timer);

        // TTS Manger
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds, for example 40 * 1000 = 40000.
        long milisegundos = duration * 1000;

        // Ticks every 100 ms over the full duration.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the tick skips the UI update and cancels the timer, so
                // timeRemaining keeps the value from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the time onto 0 to 100. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Play Whistle sound if enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speak exercise name if TTS is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioTTS);
                }

                // Reset the progress bar
                progressBar.setProgress(0);

                // Abrir Siguiente Pantalla
                Intent prox = new Intent(P12.this, M12.class);
                startActivity(prox);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Cerrar Ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the countdown. Dismissing the dialog leaves isPaused
        // true, so the timer stays stopped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the countdown
                // is paused first.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Botón continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after any pause: the GIF restarts, both flags are cleared, and a new timer is
        // built from timeRemaining. onStart also reaches this path through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speak continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioTTS);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer first, so two timers never tick onto the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so a resumed timer
                // carries on the bar from where it stopped. For example, 12000 ms left gives 12000
                // / 400 = 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first countdown's finish, this one plays the whistle and speaks
                    // under "pito" and "voz", resets the bar and moves on.
                    public void onFinish() {

                        // Speak exercise name if TTS is enabled
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTTS = ejercicioName;
                            ttsManager.initQueue(ejercicioTTS);
                        }

                        // Reset the progress bar
                        progressBar.setProgress(0);

                        // Abrir Siguiente Pantalla
                        Intent prox = new Intent(P12.this, M12.class);
                        startActivity(prox);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick,
        // and timeRemaining keeps its value for "continue".
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;
                // Speak pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioTTS);
                }

            }
        });

        // Botón Izquierdo
        ImageView buttonLeft = findViewById(R.id.left);
        // Moves back to M11 and announces ejercicio0Name, the name of the previous exercise.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well makes this screen's timer cancel on its next tick, so
                // it cannot finish and start M12 after the user has left.
                isCanceled = true;

                // Speak ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTTS = ejercicio0Name;
                    ttsManager.initQueue(ejercicioTTS);
                }

                // Abrir Pantalla Izquierda
                Intent prx = new Intent(P12.this, M11.class);
                startActivity(prx);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity on timeout.
                finish();

            }
        });

        // Botón Derecho
        ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M12, announcing the current
        // exercise name as the timeout path does.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                // Speak ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTTS = ejercicioName;
                    ttsManager.initQueue(ejercicioTTS);
                }

                // Abrir Pantalla Derecha
                Intent prx = new Intent(P12.this, M12.class);
                startActivity(prx);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads a new ad after each close, so another one can be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load during onCreate, so an ad can be ready by the time the user exits.
        requestNewInterstitial();

    }

    /**
     * Always restarts the GIF, even if the countdown is still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the click, so a resume happens only once per stop. The click
        // also speaks the "continue" phrase when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused or
        // canceled stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so it is not null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it opens the exit dialog and pauses, as the close
     * button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request marks DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener is registered after loadAd, and both of its callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    // EndRutine Dialog ##################################
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is enough to
         * display it. Nothing is kept, and the buttons act on the enclosing activity.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or an outside tap dismiss it, like "Cerrar",
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Cerrar
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Salir
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Continuar
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the user must still press "continue" to resume the
                    // timer.
                    dialog.dismiss();

                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears the whole task, then opens the routine screen Clase6Nivel1Entreno19.
                    // The interstitial is shown only when none of the three subscription flags is
                    // set.
                    finishAffinity();

                    Intent prx = new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class);
                    startActivity(prx);

                    // Intersticial solo sin suscripción
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as canceled, so a pending tick cancels the timer instead
                    // of finishing and opening M12.
                    isCanceled = true;

                }
            });

            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; isPaused stays true until "continue" is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against a layout without the banner view; these three methods pass
        // the activity's lifecycle on to the banner.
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
}
