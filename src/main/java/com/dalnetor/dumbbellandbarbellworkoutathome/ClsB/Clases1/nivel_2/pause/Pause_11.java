/*
 * Runs a 70-second rest countdown between two exercises of a workout. The screen shows the next
 * exercise's name and animated GIF, a rotated circular progress bar and the seconds left; when the
 * count ends it whistles, speaks the next exercise and opens MainActivity11. The timer is never
 * paused in place: a flag is set, the running timer's next tick sees it and cancels itself, and
 * the continue button later builds a fresh timer from timeRemaining, the last value a tick
 * recorded. onStop and onStart use that same path, so leaving the screen mid-count resumes it on
 * return, while pausing by button, info, share or the close dialog leaves it stopped until
 * continue is pressed. Side arrows jump to the previous or next workout screen, and an ad banner
 * shows unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Rest length in seconds; it is also the base of the progress divisor, so it must stay above
     * zero.
     */
    private int duration; //SEGUNDOS
    private ProgressBar progressBar; //CIRCULO
    private TextView textView; //TIEMPO
    private SharedPreferences sharedPref; //GUARDAR SETINGS
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; it does not stop a timer directly but
     * makes the timer's next onTick call cancel().
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving for another screen, so onStop does not arrange a resume and
     * any still-running timer cancels on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; starts at 0 and is only written by onTick, and
     * continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was still running, and consumed once by onStart to restart
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the separate preference store for subscription flags; whistle and voice settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and its success result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when going back; ejercicioName titles this screen, is spoken
        // when the rest ends and is passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4); // ANTERIOR
        ejercicioName = getResources().getString(R.string.man_m1_24); // SIGUIENTE
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_24); // DESC
        ejercicioGif = "man_m1_24.gif"; // GIF
        ejercicioVideo = "MbcGvCkS6js"; // VIDEO

        //NAOMBRE EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory for GifImageView; if it cannot be opened the
            // exception is swallowed and the view shows no animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // COLOR IMAGEN
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fondo
        ImageView get_background = (ImageView) findViewById(R.id.image);
        get_background.setImageResource(R.drawable.clases_b_01);

        // INFO
        final String titulo3 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout lines = findViewById(R.id.info);
        lines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick; because onStop then finds isPaused set,
                // returning from the detail screen does not auto-resume and the user must press
                // continue.
                isPaused = true;
                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo3);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again. If the monthly flag is false, the ad loads whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //GUARDAR SETINGS
        // 70 seconds of rest; the progress formula below shows how this value scales the bar.
        duration = Integer.parseInt("70"); //TIEMPO

        // CIRCULO DE LA BARRA
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation makes the progress arc start at the lower left side.
        progressBar.setRotation(180); //PROGRESO DE LA BARRA COMIENZA LADO IZQUIERDO INFERIOR

        // TIEMPO
        textView =(TextView) findViewById(R.id.timer);

        //ACTIVAR VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // USAR TIMER
        long minutesInMilli = duration * 1000;

        // INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; after it closes, the timer stays stopped until
                // continue is pressed.
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_11.this);
            }
        });

        // First timer, for the full 70000 ms with a step of 100; continue replaces it with a new
        // timer instead of restarting it.
        countDownTimer = new CountDownTimer(minutesInMilli, 100) {
            public void onTick(long millisUntilFinished) {
                // This check is how every pause reaches the timer: the first tick after a flag is
                // set cancels it, so timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // TIMER
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // PROGESO BARRA - FORMULA - MILISEGUNDOS / (DURACION * 10)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }
            public void onFinish() {

                //SONIDO PITO FINAL
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //ACTIVAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //FINALIZAR TIEMPO
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so going back from MainActivity11 does not return to
                // this pause.
                finishAffinity();
            }
        };
        // Appel de la methode start().
        countDownTimer.start();

        //PULSAR BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the dialog shows it at once; the pause flag set below keeps the timer
                // stopped whether the user closes the dialog or picks continue inside it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation(); //DETENER GIF
                isPaused = true; //DETENER TIEMPO
            }
        });

        //PULSAR BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //DETENER GIF
                isPaused = true; //DETENER TIEMPO

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text store link through the system chooser; the timer is paused
                // first and stays paused on return.
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //PULSAR BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //ACTIVAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation(); //ACTIVAR GIF
                isPaused = false; //ACTIVAR TIEMPO
                // Both flags must be false for ticks to update, so they are cleared before a timer
                // is rebuilt after a cancel.
                isCanceled = false;

                // ACTIVAR
                if (countDownTimer != null) {
                    // Cancels the old timer in case it is still scheduled, so two timers never
                    // drive the same views.
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time. Its tick and finish logic repeat
                // the first timer's, so a change to one must be made to both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // ACTIVAR TIMER
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // ACTIVAR PROGESO BARRA - FORMULA - MILISEGUNDOS / (DURACION * 10)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }
                    public void onFinish() {

                        // ACTIVAR VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // ACTIVAR FINALIZAR TIEMPO
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start(); //ACTIVAR TIMER
            }
        });

        //PULSAR BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //DETENER GIF
                // Only flags the pause; the GIF stops now, but the timer stops on its next tick.
                isPaused = true; //DETENER TIEMPO

                //ACTIVAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //DETENER TIEMPO
                // isCanceled keeps onStop from arranging a resume as this screen leaves.
                isCanceled = true;

                //ACTIVAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Returns to the previous exercise screen; finish() is used here, not
                // finishAffinity, so earlier activities stay in the stack.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; //DETENER TIEMPO
                isCanceled = true;

                //ACTIVAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest and opens the next exercise at once, with the same announcement a
                // finished countdown makes.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //PULSAR BOTON SALIR - METODO
    private class DialogCerrarRutina {

        /**
         * Builds and shows a close-routine dialog; constructing it is all callers do. The X
         * button, continue and back all just dismiss it, which leaves the timer paused.
         */
        private DialogCerrarRutina(Context context) {
            // DIALOGO SIN TITULO Y FONDO TRANSPARENTE
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //METODO CERRAR
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not arrange a resume; the
                    // class list screen opens next.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the screen, even when the timer is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining exactly as in a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count still running when the screen is hidden is marked for resume; one the user
        // already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation(); //DETENER GIF
        isPaused = true; //DETENER TIEMPO
    }

    private void setUpBottomBanner() {
        String testDeviceId = DEVICE_ID;
        // Builds the ad request with DEVICE_ID registered as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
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
        // Forwards this lifecycle step to the banner; onPause and onDestroy use the same null
        // check.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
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
