/*
 * Runs one timed exercise screen: it shows the exercise title and its looping GIF, counts 40
 * seconds down on a text readout and a progress bar, then whistles, announces and opens M13. Every
 * timer tick reads the shared isPaused and isCanceled flags, so pause, share, info, close and back
 * only set flags, and the timer stops on its next tick. timeRemaining holds the last running
 * value, which lets the continue button and onStart build a fresh timer from where it stopped.
 * Subscription flags in a private preference file decide whether the ad banner loads, and the
 * default preferences hold the whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Private preference file that holds only the subscription flags; the whistle and voice
     * settings come from the default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Only use is as the test-device id in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Banner
    private AdView mBottomBanner;

    /**
     * Each helper fetches the preference file again from the application context, and mode 0 keeps
     * it private to the app.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }
    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) { return getPreferenceObject().getBoolean(itemName, false); }
    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) { getPreferenceEditObject().putBoolean(itemName, value).commit(); }

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the timer length and the progress divisor in both onTick
     * bodies.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * These flags are read only inside the timers' onTick, and a true value makes the running
     * timer cancel itself; isCanceled marks leaving the screen, not just pausing.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Written on every running tick and read by the continue button, which uses it as the length
     * of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupted a running timer, so onStart resumes that timer but not one
     * the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken only by the left button; the other four values describe the current
     * exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Coger ImageView info clases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // asignar accion al imageview
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            // Stops the GIF and pauses the timer before creating the info dialog, so the exercise
            // clock does not keep running behind it.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(P13.this);
            }
        });

        ejercicio0Name = getString(R.string.z74);
        ejercicioName = getString(R.string.z45);
        ejercicioDesc = getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        // titulo ejercicio
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // cargar gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory; if it cannot be opened, the IOException is
        // swallowed and the view stays empty, while later start and stop calls still go to it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Icono actividades circuito
        ImageView ejer10 = findViewById(R.id.ejer13);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // enlace a la descripcion del ejercicio
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        // Final copies fix the detail values as set above for the listener below, which passes
        // them as the four extras to DetailActCls.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses without cancelling, so the timer stays stopped
                // until continue is pressed or onStart resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthly flag alone: when it is true the banner
        // is hidden and no ad request is made; otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // If subscribed to monthly, hide the banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // if not subscribed, show the full ad
            setUpBottomBanner();
        }

        // Seteando el texto de pausa
        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Capturando el parametro tiempo
        String duracion = "40";
        // Parsing the fixed text gives 40, so timeInMilliSeconds below is 40 * 1000 = 40000.
        duration = Integer.parseInt(duracion);

        // cargar progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls toward 0.
        progressBar.setRotation(180);

        // cargar texto del temporizador
        textView = (TextView) findViewById(R.id.timer);

        // inicializar text-to-speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic before widening to long; the timer below ticks every 100 ms.
        long timeInMilliSeconds = duration * 1000;

        // Temporizador del ejercicio
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

            @Override
            public void onTick(long millisUntilDone)
            {
                // Pausing and leaving only set the flags. The timer cancels
                // itself here on its next tick, up to 100 ms later. That tick leaves timeRemaining
                // untouched, so the last running value is kept for resuming.
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                {
                    // actualiza el tiempo transcurrido
                    textView.setText(String.valueOf(millisUntilDone / 1000));
                    // The progress is the remaining time as a percent: duration * 10 = 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilDone / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilDone;
                }

            }

            @Override
            public void onFinish() {

                // Both the "pito" and "voz" switches default to true when never set, so the
                // whistle and the spoken name play on a fresh install.
                if (sharedPref.getBoolean("pito", true)) {
                    // play silbato
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Encolado
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M13 does not return to this finished exercise.
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        };
        countDownTimer.start();
        // fin temporizador del ejercicio

        // Boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows a confirm dialog and pauses the timer; dismissing the dialog
                // leaves it paused.
                new DialogCerrarRutina(P13.this);
                // Pause the animation
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the animation
                gifImageView.stopAnimation();
                // Sharing pauses the timer, and it stays paused after the chooser returns until
                // continue is pressed.
                isPaused = true;

                // Disparando intencion
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume prompt is spoken before the timer restarts, and only when voice is
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    // Disparando texto - sn_weiter
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // resume animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // rerun timer from previous remaining time
                long timeInMilliSeconds = timeRemaining;
                // The old timer is cancelled first, so two timers never tick at once and write
                // timeRemaining in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for timeRemaining, the value from the last running tick,
                // with the same pause, progress and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

                    @Override
                    public void onTick(long millisUntilDone)
                    {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else
                        {
                            // actualiza el tiempo transcurrido
                            textView.setText(String.valueOf(millisUntilDone / 1000));
                            // duration stays 40, so the percent scale matches the first timer:
                            // 12000 ms left gives 30.
                            int progress = (int) (millisUntilDone / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilDone;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // play silbato
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Boton de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer cancels itself on its next tick and keeps
        // the last timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the animation
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Disparando texto - sn_pause
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Boton izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Disparando texto - ejercicio anterior
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }

                // finish() closes only this screen, unlike the finishAffinity used when the timer
                // ends.
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Boton derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el temporizador
                isPaused = true;
                isCanceled = true;

                // The right button announces the current exercise and opens M13, the same screen
                // the finished timer opens.
                if (sharedPref.getBoolean("voz", true)) {
                    // Disparando texto - ejercicio actual
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    /**
     * Restarts the animation. A timer paused by onStop resumes; one the user paused stays stopped
     * when the screen returns.
     */
    @Override
    protected void onStart()
    {
        // onStart also runs right after onCreate, so the GIF animation is started there again.
        super.onStart();

        // animacion
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its whole resume path: the spoken prompt, both flags
            // cleared and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running timer is interrupted here, and it is cancelled directly instead of
        // waiting for a tick, because the screen is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animacion
        gifImageView.stopAnimation();

    }

    // Al pulsar el boton atras del telefono
    @Override
    public void onBackPressed() {
        // Back never leaves at once: it pauses and asks for confirmation through the same dialog
        // as the close button.
        new DialogCerrarRutina(P13.this);
        // Pause the animation
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent window background; both the cross
     * and the continue button only dismiss it, so the timer stays paused until continue on the
     * screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // Cerrar
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            // Salir
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            // Continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Acciones

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the paused or running timer for good before this
                    // screen finishes and C5N2E14 is started.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N2E14.class);
                    startActivity(intent);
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

    // Banner inferior
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and loadAd fetches the ad in the
        // background; both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard these lifecycle calls in case they run without a banner view
        // assigned in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed together with the activity, and destroyed when it is
        // destroyed.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
