/*
 * Runs a rest countdown screen that shows the upcoming exercise's name, looping animation and
 * description, then opens the next exercise screen when time runs out. onCreate wires every button
 * and starts a 60-second timer that updates a countdown label and a reversed progress bar every
 * 100 ms. Button handlers, timer callbacks and lifecycle methods all share the isPaused,
 * isCanceled and timeRemaining fields: pausing makes the running timer cancel itself on its next
 * tick, and continuing builds a new timer from the last remaining time. When the timer ends, it
 * plays an optional whistle and spoken cue, then clears this task's stack and opens the next
 * workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button that pauses or leaves the screen also stops the GIF animation, so the animation and
 * the countdown stop together.
 */
public class Pause_16 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test-device identifier; nothing else reads it.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set to true by every control that stops the countdown; the timer callbacks check it on each
     * tick instead of being cancelled directly.
     */
    private boolean isPaused;
    /**
     * Marks that the user is leaving this screen, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled;
    /**
     * Last millisecond count seen by a tick; a resumed timer starts from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it only after the app
     * returns from the background, not after a user pause.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String pref_name) {
        return getPreferenceObject().getBoolean(pref_name, false);
    }
    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {
        // commit() writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }
    /**
     * Spoken by the previous-exercise button before it opens that exercise's screen.
     */
    String ejercicio0Name;

    private void setUpBottomBanner() {
        // Called only from onCreate when the monthly subscription flag is false, so subscribers
        // never trigger an ad request.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so ad load and close events have no effect on the countdown.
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
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is inflated, so this screen is not rebuilt because
        // the device was rotated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // =============================================================================================
        // CONTROL DE PAUSA
        // =============================================================================================
        isPaused = false;
        // The countdown starts running right away in onCreate, so both flags start false.
        isCanceled = false;
        timeRemaining = 0;

        // =============================================================================================
        // NOMBRE DEL EJERCICIO ANTERIOR
        // =============================================================================================
        ejercicio0Name = getResources().getString(R.string.barra_m6_1);

        // =============================================================================================
        // NOMBRE DEL EJERCICIO
        // =============================================================================================
        ejercicioName = getResources().getString(R.string.barra_m6_7);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        // The title shows the upcoming exercise, because this rest screen comes before it.
        titulo.setText(ejercicioName);

        // =============================================================================================
        // DESCRIPCION
        // =============================================================================================
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_7);

        // =============================================================================================
        // GIF
        // =============================================================================================
        ejercicioGif = "barra_m6_7.gif";

        // =============================================================================================
        // VIDEO
        // =============================================================================================
        ejercicioVideo = "6ziWZDfg4no";

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and given to the GIF view; if the file cannot be
            // opened, the catch leaves the view empty and the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // =============================================================================================
        // BOTON RUTINA
        // =============================================================================================
        ImageView rutina = ( ImageView )findViewById(R.id.ejer16);
        rutina.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the routine icon's opaque pixels with the red color resource and keeps the
        // icon's shape.
        rutina.setColorFilter(ContextCompat.getColor( getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        // =============================================================================================
        // IMAGEN APOYO
        // =============================================================================================
        ImageView imageView = ( ImageView )findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // =============================================================================================
        // BOTON INFORMACION DEL EJERCICIO EN PAUSA
        // =============================================================================================
        final String titu = ejercicioName;
        // The click listener below captures these final copies, so the detail screen gets the
        // values as they were when onCreate ran.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. onStop then sees isPaused
                // already set and does not mark an auto-resume, so the user must press continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(Pause_16.this, DetailActCls.class);
                in.putExtra("titulo", titu);
                in.putExtra("desc", des);
                in.putExtra("gif", g);
                in.putExtra("video", v);
                startActivity(in);
            }
        });

        // =============================================================================================
        // BANNER DE PUBLICIDAD
        // =============================================================================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again. If the monthly flag is false, the ad is loaded whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // =============================================================================================
        // TEXTO PREPARATE
        // =============================================================================================
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // =============================================================================================
        // TIEMPO DEL PROGRAMADOR
        // =============================================================================================
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed string; it does not come from sharedPref.
        String prefContador = "60";

        // =============================================================================================
        // DURACION DEL PROGRAMADOR
        // =============================================================================================
        duration = Integer.parseInt(prefContador);

        // =============================================================================================
        // BARRA DE PROGRESO DEL PROGRAMADOR
        // =============================================================================================
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so the fill shrinks from the opposite end as
        // progress falls toward 0.
        progressBar.setRotation(180);

        // =============================================================================================
        // CONTADOR EN EL PROGRAMADOR
        // =============================================================================================
        textView = (TextView) findViewById(R.id.timer);

        // =============================================================================================
        // VOZ
        // =============================================================================================
        ttsManager = new TTSManager();
        // The speech engine is started here so it is ready before the first cue is queued from a
        // tick or a button.
        ttsManager.init(this);

        // =============================================================================================
        // TIEMPO DEL PROGRAMADOR
        // =============================================================================================
        long origin = duration * 1000;

        // =============================================================================================
        // INFORMACION DEL EJERCICIO DE REPOSO
        // =============================================================================================
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused after it closes until continue is pressed.
                new DialogInfoClase9Entreno12(Pause_16.this);
            }
        });

        // Ticks every 100 ms. Pausing takes effect at the next tick, so up to about 100 ms more
        // can pass before the timer stops.
        countDownTimer = new CountDownTimer(origin, 100) {

            public void onTick(long millisUntilFinished) {
                // The timer cancels itself here rather than being cancelled by the buttons, so
                // timeRemaining keeps the value from the last tick that ran.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100 of the full duration: with duration 60
                    // the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50, and 599 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored on every tick so that continue and onStart can restart from here.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // The whistle and voice preferences both default to true, so both cues play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String pref2 = ejercicioName;
                    // Announces the exercise about to start, which is the same one this screen's
                    // title shows.
                    ttsManager.initQueue(pref2);
                }

                progressBar.setProgress(0);
                Intent rep = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(rep);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task with
                // the same affinity, so back from the next screen does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // =============================================================================================
        // BOTON CERRAR
        // =============================================================================================
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself when it is constructed, and the countdown pauses behind
                // it.
                Pause_16.DialogCerrarRutina mostrarDialogs = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // =============================================================================================
        // BOTON SHARE
        // =============================================================================================
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser. The countdown pauses while
                // the other app is open and does not resume by itself.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

        // =============================================================================================
        // BOTON REPRODUCIR AL EJERCICIO SIGUIENTE
        // =============================================================================================
        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue before restarting, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last tick's remaining time. For example, a pause at 25000 ms
                // resumes with 25 seconds left, not the full 60.
                long origin = timeRemaining;
                // Cancels the earlier timer, which may still be running, so two timers never tick
                // at once on the shared fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer. Progress still divides by the full duration,
                // so resuming at 25000 ms shows 25000 / 600 = 41 on the bar, not a full bar.
                countDownTimer = new CountDownTimer(origin, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String pref = ejercicioName;
                            ttsManager.initQueue(pref);
                        }
                        progressBar.setProgress(0);
                        Intent rep = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(rep);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the original timer, clearing the task before the
                        // next exercise screen runs.
                        finishAffinity();
                    }
                }.start();
            }
        });

        // =============================================================================================
        // BOTON PAUSAR AL EJERCICIO EN CUESTION
        // =============================================================================================
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sensorPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sensorPause);
                }
            }
        });

        // =============================================================================================
        // BOTON EJERCICIO ANTERIOR
        // =============================================================================================
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer, so onFinish cannot
                // open the next screen after this one is gone, and onStop does not set up a
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pref2 = ejercicio0Name;
                    ttsManager.initQueue(pref2);
                }
                Intent rep = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(rep);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity, so
                // earlier activities stay on the back stack.
                finish();
            }
        });

        // =============================================================================================
        // BOTON SIGUIENTE EJERCICIO
        // =============================================================================================
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead stops the countdown the same way as the previous button, then
                // opens the same screen the timer would open.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pref = ejercicioName;
                    ttsManager.initQueue(pref);
                }
                Intent rep = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(rep);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, right after onCreate has already started the GIF;
        // resumeOnStart is false then, so the timer is not touched.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its restart logic, including the spoken resume cue,
            // from the saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; a user pause or exit leaves it
        // stopped when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so the timer cannot finish
            // and open the next screen while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // =============================================================================================
    // BOTON ATRAS
    // =============================================================================================
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through the
        // close dialog instead.
        Pause_16.DialogCerrarRutina mostrarDialogs = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // =============================================================================================
    // DIALOGO PARA CERRAR LA RUTINA
    // =============================================================================================
    private class DialogCerrarRutina {

        /**
         * The constructor does all the work: it builds, wires and shows the dialog, so callers
         * never use the returned object.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or by touching outside it, which
            // leaves the countdown paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps onStop from arranging a resume. The timer stays
                    // stopped because isPaused was already set when the dialog opened.
                    isCanceled = true;
                    finish();
                    // Opens the routine's screen after finishing this activity; this screen is not
                    // kept under it.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno5.class);
                    startActivity(intent);

                }
            });

            // Continue only dismisses the dialog; the countdown resumes only when the screen's
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the ad view so it pauses, resumes and releases its
        // resources along with the activity.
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
