/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title, looping GIF
 * and info. When time runs out it plays a whistle and speaks the name, according to the "pito" and
 * "voz" settings, then opens MainActivity7. Pausing never stops a timer directly: the buttons, the
 * back key and onStop set isPaused or isCanceled, and the running timer cancels itself on its next
 * tick. The continuar button builds a new timer from timeRemaining, the last value a tick stored,
 * and onStop and onStart reuse that button so a timer interrupted by leaving the screen restarts
 * where it stopped. Subscription flags in the MyPrfDB preference file decide whether the bottom ad
 * banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {


    /////******Subs******/////

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the MyPrfDB file in mode 0, which is Context.MODE_PRIVATE, through the application
     * context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the write finishes.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    ////*** Ratio Entreno***////

    private boolean isPaused = false; // Variable de pausa
    /**
     * Read together with isPaused by every tick: if either is set, the next tick cancels the
     * timer. The continuar button clears both flags.
     */
    private boolean isCanceled = false; // Variable de cancelación
    private SharedPreferences sharedPref; //Variables de Sonido
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and continuar restarts from this
     * value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running timer, so that onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView; // GifWebView

    private TTSManager ttsManager = null; // Voz

    /////***Info del ejercicio***/////
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name; // Ejercicio 0 name - Texto Voz

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when the left arrow goes back to MainActivity6.
        ejercicio0Name = getResources().getString(R.string.barra_m1_14); ///Ejercicio anterior

        ////*** Info Ejercicio ***////
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        // Used only as the "video" extra passed to DetailActCls.
        ejercicioVideo = "UhgmoSGxTGU";

        /////*** Titulo***////

        TextView TextViewTitulo = findViewById(R.id.titulo);
        TextViewTitulo.setText(ejercicioName);

        ////*** GifWebView***////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the exception is dropped and setup goes on.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /////////*********** Imagen EjerciciosÑ**********/////////

        ImageView imageViewEjercicio7 = findViewById(R.id.ejer7);
        imageViewEjercicio7.setImageResource(R.drawable.ic_ejercicios);
        int colorId1 = R.color.colorRojo;
        imageViewEjercicio7.setColorFilter(ContextCompat.getColor(getApplicationContext(), colorId1),
                PorterDuff.Mode.SRC_IN);

        ImageView imageViewClasesIconEjercicio = findViewById(R.id.image);
        imageViewClasesIconEjercicio.setImageResource(R.drawable.clases_b_09);

        //////****Descripción Ejercicio*****//////

        final String title = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen sets isPaused. onStop then skips resumeOnStart, so on
                // return the countdown stays paused until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the branch. When it is true the banner is hidden whatever
        // the other two keys hold, and the inner checks just hide it again. When it is false the
        // banner loads even if biyearlyId or yearlyId is true.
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

        /////*****- TEXTO INFORMATIVO PAUSA-*****/////
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //////*****-PAUSA EJERCICIO-*****/////

        /////------ Variables de Sonido-------///

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String tiempo = "60";
        // duration is in seconds, and intervalo below turns it into 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(tiempo);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so the fill shrinks from the other side
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up here, before any initQueue call from the timer or the buttons.
        ttsManager.init(this);

        final long intervalo = duration * 1000;

        //////-------******* Info Ejercicio *******-------///////
        ImageView linearLayout_02 = findViewById(R.id.buttonInfoClases);
        linearLayout_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausar el GIF
                isPaused = true; // Control pausa o continuar
                // Pauses the GIF and the countdown before the info dialog opens; only continuar
                // restarts them.
                DialogInfoClase9Entreno1 dialogInfoClase = new DialogInfoClase9Entreno1(Pause_7.this);
            }
        }); /////****** Info Clases *******/////

        // Creando el temporizador

        countDownTimer = new CountDownTimer(intervalo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works only through these flags: the next tick, at most 100 ms later,
                // cancels the timer, and onFinish then never runs.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, e.g. 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both settings count as on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; // Obtener el texto a pronunciar
                    ttsManager.initQueue(text); // Llamar al método initQueue con el texto a pronunciar
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, not just this screen.
                finishAffinity();
            }
        }.start();

        //////-------******* Botón Close *******-------///////

        ImageView linearLayout_03 = findViewById(R.id.buttonClose);
        linearLayout_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mostrar un diálogo de confirmación
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true; // Control pausa o continuar
            }
        });

        //////-------******* Botón Share *******-------///////

        ImageView linearLayout_04 = findViewById(R.id.buttonShare);
        linearLayout_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses like the other actions, and the user resumes with continuar after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true; // Control pausa o continuar

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar//
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The resume cue is queued before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumeText);
                }
                gifImageView.startAnimation(); // Retomar el GIF
                isPaused = false;
                isCanceled = false;
                // Restarts from the last stored remaining time, not from 60 s. For example, a
                // pause at 42300 ms gives a new 42300 ms timer whose progress starts at 42300 /
                // 600 = 70.
                final long intervalo = timeRemaining;

                if (countDownTimer != null) {
                    // If no tick has run since the pause, the old timer is still live, and
                    // clearing the flags would let it go on. Cancelling it keeps two timers from
                    // driving the same views and both reaching onFinish.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to one must be made
                // to both.
                countDownTimer = new CountDownTimer(intervalo, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName; // Obtener el texto a pronunciar
                            ttsManager.initQueue(text); // Llamar al método initQueue con el texto a pronunciar
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausar
        ImageView PAUSE_0 = findViewById(R.id.pausa);
        PAUSE_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Pausar el GIF
                // Only the flag is set. The timer cancels on its next tick, and timeRemaining
                // keeps the last unpaused value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        // Ejercicio anterior
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer cancels and onStop, as this screen leaves, does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name; // Obtener el texto a pronunciar
                    ttsManager.initQueue(text); // Llamar al método initQueue con el texto a pronunciar
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the time-out path's finishAffinity.
                finish();
            }
        });

        // Ejercicio siguiente

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same name and opens the same MainActivity7 as the time-out path,
                    // skipping the rest of the countdown.
                    String text = ejercicioName; // Obtener el texto a pronunciar
                    ttsManager.initQueue(text); // Llamar al método initQueue con el texto a pronunciar
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } //On Create

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar button so the new timer, the GIF and the spoken
            // resume cue follow a single path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. For example, pressing home mid-count sets
        // resumeOnStart and isPaused, and onStart later clicks continuar with the stored
        // timeRemaining. A countdown already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    ////*****DialogCerrarRutina*****//////

    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless exit confirmation on a transparent background. It is
         * cancelable, so back or a tap outside also dismisses it. Closing or continuing only
         * dismisses the dialog and leaves the countdown paused until continuar is pressed.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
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
                    // Setting isCanceled keeps onStop from scheduling a resume for this finishing
                    // screen.
                    isCanceled = true; // Cancelar el countdown timer
                    finish(); // Finalizar la actividad actual
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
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


    /**
     * Back does not leave directly: like the close button, it opens the exit dialog and pauses the
     * GIF and countdown.
     */
    @Override
    public void onBackPressed() {
        // Mostrar un diálogo de confirmación
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();// Pausar el GIF
        isPaused = true; // Control pausa o continuar

    }

    //////*********************-------ANUNCIOS REMOTOS-------*************************//////



    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * addTestDevice marks requests from the device with DEVICE_ID as test requests, and the
     * listener callbacks do nothing. Called only for users whose monthly flag is false.
     */
    private void setUpBottomBanner() {

        //Bottom

        AdRequest adRequest = new AdRequest.Builder()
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
    }//MÉTODO ANUNCIOS
    //******AnunciosPausa finish*****//////

    @Override
    public void onResume() {
        // mBottomBanner is looked up in onCreate even for subscribers, so these lifecycle calls
        // also reach a hidden banner that never loaded an ad.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner with the activity stops its work while the screen is not in the
        // foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // destroy releases the banner when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
