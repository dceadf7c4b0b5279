/*
 * Shows a timed rest screen before a superset exercise, with the exercise's title, description,
 * GIF and video value taken from resources and fixed strings. It counts down 95 seconds on a text
 * label and a progress bar, then plays a whistle and speaks the exercise name according to the
 * user's settings and opens MainActivity13. The isPaused and isCanceled flags are shared by every
 * button, lifecycle method and timer: handlers set them, each timer tick checks them and cancels
 * its timer, and timeRemaining lets the continue button start a fresh timer from the last tick.
 * Side buttons jump to MainActivity12 or MainActivity13, the close button and back key open an
 * exit dialog, and a bottom ad banner loads unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class  Pause_13 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the sound and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which counts as not subscribed and lets the
        // banner load.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Spoken when the countdown finishes and when the right button is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise before this pause, spoken when the left button goes back to it.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Set by every button that leaves or interrupts the countdown; the running timer notices it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left this screen; onStop uses it with isPaused to skip arranging an
     * automatic resume.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m1_4); //  TITULO EJERCICIO 0 ANTERIOR
        ejercicioName = getResources().getString(R.string.man_m1_4); //  TITULO EJERCICIO a realizar
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4); //  DESCRIPCION EJERCICIO a realizar
        ejercicioGif = "man_m1_4.gif"; //  GIF EJERCICIO a realizar
        // Passed as the "video" extra to the details screen.
        ejercicioVideo = "LIIHDA4dnPM"; //  VIDEO EJERCICIO a realizar

        TextView textName = (TextView) findViewById(R.id.titulo);
        textName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the GIF view is left without
        // bytes or animation; the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); // COLOR RUTINA

        ImageView imageViewIndicador = findViewById(R.id.image);
        imageViewIndicador.setImageResource(R.drawable.clases_b_01); // IMAGEN SUPERSET

// Pasar datos del ejercicio a la actividad de detalles de ejercicios
        String titulo = ejercicioName;
        // Locals captured by the click listener below, so the details screen receives exactly the
        // four values set above.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout opciones = findViewById(R.id.info);
        opciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details screen pauses both the animation and the countdown; the
                // countdown only continues when the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads; the nested biyearly and yearly
        // checks just set the same GONE visibility again.
        boolean isSubs1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubs1){
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubs2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubs2){
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubs3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubs3){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }


        TextView txtPausa = (TextView) findViewById(R.id.textPausa); txtPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 95 seconds, which becomes 95000 milliseconds for the timer below.
        duration = Integer.parseInt("95"); // TIEMPO PAUSA
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar in the opposite direction, so it drains as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000L;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation and countdown are paused here; the DialogInfoSuperSet
                // constructor receives this activity as its context.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet abrirActividadSuper = new DialogInfoSuperSet(Pause_13.this);
            }
        });
        // Ticks every 100 ms; the whole 95000 ms counts down unless a flag stops it.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop this timer directly: the next tick sees the flag and
                // cancels, so up to one more 100 ms interval can pass.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 94999 ms displays 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divisor is duration * 10 = 950, so 95000 ms gives 100 and 47500 ms gives 50,
                    // a percentage of the 95 seconds left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar o cancelar el temporizador
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both switches default to true, so an unset preference still whistles and speaks.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String stringText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringText);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume cue only when the voice switch is on; onStart also triggers
                // this click to resume after the screen was hidden.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto); // //DECIR CONTINUAR
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the countdown restart even after a flag set by
                // leaving.
                isCanceled = false;

                // A new timer replaces the first one, which is cancelled; it resumes from the
                // last recorded tick.
                long millisInFuture = timeRemaining;

                // Cancelling the old timer first keeps two timers from updating the label and bar
                // together, including when continue is pressed while the countdown is still
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the full 95-second duration as the base, so a resumed countdown
                            // keeps the same scale: 30000 ms left still shows 31.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        // Same end sequence as the first timer: whistle, spoken name, empty bar,
                        // then MainActivity13 with no transition animation.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausing stops the animation and sets the flag; the current timer cancels on its next
        // tick while timeRemaining keeps the last value.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto); // //DECIR PAUSA
                }
            }
        });

        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto); // EJERCICIO 0 ANTERIOR
                }

                // Goes back to the previous exercise screen; only this activity finishes, not the
                // whole task.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause: flags stop the timer and the next exercise opens at
                // once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto); // //DECIR EJERCICIO SIGUIENTE
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation when the screen becomes visible again; a countdown paused by
        // onStop resumes, one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // paused by the user or left through navigation stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of closing the screen, and pauses the countdown while the
     * dialog is shown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

        // Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading or closing an ad changes nothing on this
            // screen.
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner's pause, resume and destroy calls follow this activity's own lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Builds and shows the exit dialog as soon as it is constructed; callers keep the object only
     * in an unused local.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or a touch outside, which leaves
            // the countdown paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled keeps onStop from scheduling a resume while this activity
                    // finishes and the class list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog uses the layout's own shape on a transparent window with no title bar.
            dialog.show();
        }
    }
}
