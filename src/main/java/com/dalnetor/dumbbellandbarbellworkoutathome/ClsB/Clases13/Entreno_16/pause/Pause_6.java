/*
 * Runs a 60-second countdown screen that shows an exercise's name and animated GIF, then opens
 * MainActivity6 when time runs out. A CountDownTimer ticking every 100 ms updates a seconds label
 * and a progress bar and records the time left. The pause, close, info, share, back and forward
 * actions only set the isPaused/isCanceled flags, and a running timer cancels itself on its next
 * tick when it sees them. Continuing builds a fresh timer from the stored time left, and
 * onStop/onStart reuse that path to pause and resume when the screen leaves and returns. Sound and
 * voice cues follow default preferences, while ads are skipped based on subscription flags kept in
 * a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Loaded in onCreate and loaded again after each close, so an ad can be ready for the exit
     * dialog, which is the only place it is shown.
     */
    private InterstitialAd mInterstitialAd;

    /*nombre del ejercicio anterior*/
    String ejercicio0Name;

    /*nombre del ejercicio*/
    String ejercicioName;

    /*descripción del ejercicio*/
    String ejercicioDesc;

    /*link de video del ejercicio*/
    String ejercicioVideo;

    /*gif del ejercicio*/
    String ejercicioGif;

    /**
     * Name of the private preference file that holds subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * a 0–100 progress value.
     */
    private int duration;

    //TextToSpeech
    private TTSManager ttsManager = null;

    /**
     * Set by every action that stops the countdown; each timer checks it on every tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; together with isPaused it keeps onStop from arming an automatic
     * resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently in use, replaced each time the countdown is resumed so onStop and the
     * continue button can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Must use this function, will create a new Pref if not pref found and return.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * @return editor object of preference
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Must call this function to get the value to preference
     *
     * @param key
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        // A key that was never stored reads as false, so an unknown SKU counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * This function help you to save subscribed SKUs in preference.
     * It takes a Key and put (or override) the value to its KEY
     * <p>
     * NOTE : You must known which SKU is Purchase or Subscribe
     *
     * @param key   that is SKU
     * @param value is boolean that is came after successful Subscribe SKU.
     */
    public void saveSubscribeItemValueToPref(final String key,
                                             final boolean value) {

        // commit writes to disk synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
        return;
    }

    /**
     * Added as a test device to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when the user goes back to the previous screen; here it reads the same string
        // resource as the current name.
        ejercicio0Name = getResources().getString(R.string.barra_m1_10);

        ejercicioName = getResources().getString(R.string.barra_m1_10);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);

        // Asset file name, loaded for the on-screen animation and also passed to the detail
        // screen.
        ejercicioGif = "barra_m1_10.gif";

        ejercicioVideo = "yeTtpNDL0k8";

        //Nombre de página
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes raw bytes; if the asset
        // can't be opened the exception is ignored and no animation is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconoejercicio = findViewById(R.id.ejer6);
        iconoejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        iconoejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //IMAGEN DE LA CLASE
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused before the detail screen opens, and since isPaused is
                // already true onStop won't arm a resume, so the user must press continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //BOTTOM BANNER AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
        // run only after it is true and apply the same hiding.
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


//CONTADOR Y SONIDO DE PITO
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches; both read as true when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to speech
        ttsManager = new TTSManager();
        // Must be initialised before any initQueue call, including the one in the timer's
        // onFinish.
        ttsManager.init(this);

        // 60 s × 1000 gives the 60,000 ms the timer runs for.
        int countdownDuration = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno9 dialogo;
                dialogo = new DialogInfoClase9Entreno9(Pause_6.this);
            }
        });

        // Ticks every 100 ms so a pause flag is noticed within a tenth of a second.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59,999 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 600, so 60,000 ms gives 100 and 30,000 ms
                    // gives 50, matching a 0–100 bar.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    // Only updated while running, so after a pause this keeps the value from the
                    // last tick before cancel.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                boolean playSound = sharedPref.getBoolean("pito", true);
                if (playSound) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {

                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this and the task's other activities beneath it, so the
                // next screen is left alone in the task.
                finishAffinity();
            }
        }.start();

        //CERRAR ACTIVITY
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object is enough: its constructor builds and shows the dialog.
                DialogCerrarRutina dialogoControl;
                dialogoControl = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR APP
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }

        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Solo reanuda si el contador está detenido
                if (!isPaused) {
                    return;
                }

                //LA VOZ DICE QUE EL TIEMPO SE HA PUESTO EN MARCHA NUEVAMENTE
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Flags are cleared before the new timer starts, otherwise its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the old timer in case it is still scheduled, so two timers never
                    // update the views together.
                    countDownTimer.cancel();
                }

                CountDownTimer timer;
                // Restarts from the last recorded time, e.g. paused at 42,300 ms, it shows "42"
                // and a progress value of 70 on the first tick.
                timer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        //LLAMA AL NOMBRE DEL PRÓXIMO EJERCICIO
                        boolean playSound = sharedPref.getBoolean("pito", true);
                        if (playSound) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                // Stored so onStop and a later continue can cancel this timer.
                countDownTimer = timer;

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only raises the flag; the running timer stops itself on its next tick and
                // timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();

                isPaused = true;

                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled stops the running timer and keeps onStop from arming a resume while
                // the next screen opens.
                isPaused = true;
                isCanceled = true;

                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {

                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                //VUELVE AL CONTADOR ANTERIOR
                Intent i = new Intent(Pause_6.this, MainActivity5.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {

                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                //VA AL SIGUIENTE CONTADOR
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource, so it can change without code edits.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a fresh ad after each close so a later show has one ready.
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
        // Restarts the GIF on every return to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic; isPaused was set true by onStop, so its guard
            // lets the countdown restart from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is interrupted; if the user had paused or left, nothing is
        // armed to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close icon instead of leaving, and pauses the
        // countdown while it is shown.
        DialogCerrarRutina dialogoControl;
        dialogoControl = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit-confirmation dialog built and shown entirely in its constructor; closing it without
     * exiting leaves the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it, which has the same effect as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the routine screen, shows an interstitial unless the monthly flag is set, and
            // finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PARAR TIMER

                    Intent intent = new Intent(Pause_6.this.getApplicationContext(), Clase13ActivityEntreno16.class);
                    startActivity(intent);

                    //ADMOB
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Cancels the countdown so the timer stops at its next tick instead of opening
                    // MainActivity6 after this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; the countdown stays paused until the continue button on the
                    // screen is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request with the test device registered and starts loading into the interstitial
     * field.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is false; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy on to the banner, so it pauses while the
        // screen is hidden and is released with the activity.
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
