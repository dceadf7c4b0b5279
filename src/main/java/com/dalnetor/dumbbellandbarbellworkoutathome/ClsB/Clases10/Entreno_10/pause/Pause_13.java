/*
 * Runs a 60-second "get ready" pause before an exercise in a workout sequence, showing the
 * exercise's name, animated GIF, a countdown number and a progress ring. A countdown timer drives
 * the display, and the isPaused and isCanceled flags, set by the pause, info, share, close and
 * navigation controls, make the next tick cancel that timer. The continue button builds a fresh
 * timer from the saved remaining time. When a timer finishes it may play a whistle and speak the
 * exercise name, then opens MainActivity13 and calls finishAffinity. A bottom ad banner loads
 * unless a subscription flag is stored in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 60 in onCreate and reused by every tick to scale the
     * progress bar.
     */
    private int duration;
    /**
     * Default app preferences, read for the "pito" and "voz" switches, both treated as true when
     * unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Setting either isPaused or isCanceled does not stop the timer directly; the next tick that
     * sees one of them cancels the timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time continue is pressed, so onStop can only cancel the one
     * referenced here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it by simulating a tap
     * on continue.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Name of the previous exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;

    /**
     * Private preferences file for subscription flags, separate from the default preferences held
     * in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;



    // Criar Shared Preferences DB para alacenar Info de compra de assinaturas
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }


    // Metodos para armazenar e receber assinaturas baseado na compra
    public boolean getSubscribeItemValueFromPref(String siem){
        // A key that was never stored reads as false, so an unknown plan counts as not bought.
        return getPreferenceObject().getBoolean(siem, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously and returns a success flag, which is not checked here.
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Ejercicio anterior y actual: nombre, descripción, gif y video
        ejercicio0Name = getResources().getString(R.string.barra_m2_2);
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        // Asset file name, opened from the app's assets folder when the GIF view is filled below.
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";





        // Nombre del Entreno
        TextView titulo = findViewById(R.id.titulo);
        // Ejercicios: nombre, gif, desc
        titulo.setText(ejercicioName);



        // GIF con imagen de cada ejercicio:
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory for the view; if the asset cannot be opened the
        // IOException is dropped and the countdown still runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Cual ejercicio es y por cual ejercicio va
        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's visible shape red, marking the current exercise.
        ejer13.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Expandir info de como realizar los ejercicios:
        // PARAMETROS que mandaremos por PUTEXTRA
        final String title = ejercicioName;
        // Copied into final locals so the anonymous click listener can capture them.
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open; it only
                // resumes through continue or the onStop/onStart pair.
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActCls.class);
                i.putExtra("titulo", title);  // para post por (final String)
                i.putExtra("desc", description);   // para post por (final String)
                i.putExtra("gif", gif);   // para post por (final String)
                i.putExtra("video", video);   // para post por (final String)
                startActivity(i);
            }
        });


        // ANUNCIOS:
        // Banner de anuncio

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Verificar si compro algún plan
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three plans hides the banner and no ad is requested.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }





        // PREPARAR
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        // CONTANDOR Y TEXTTOSPEECH
        // Time in seconds
        duration = Integer.parseInt("60");

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the ring drain in the opposite direction on screen.
        progressBar.setRotation(180);

        // Contador en el circulo
        textView = (TextView) findViewById(R.id.timer);

        // TEXTTOSPEECH INICIAR:
        ttsManager = new TTSManager();
        // Started here so the speech engine is set up before the timer or any button queues text.
        ttsManager.init(this);


        // CONTADOR
        //Duração em milissegundos, com contagem regressiva a cada 100 milissegundos
        final long duration2 = duration*1000;


        // 1. Funcion de cuadro de di+alago con información del ejercicio Entrenamiento Dumbell:
        ImageView info9entreno6 = (ImageView) findViewById(R.id.buttonInfoClases);
        info9entreno6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown like the other overlays.
                new DialogInfoClase9Entreno6(Pause_13.this);
            }
        });



        // Ticks every 100 ms over 60000 ms.
        countDownTimer = new CountDownTimer(duration2, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Because a paused tick cancels instead of updating, timeRemaining keeps the value
                // from the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    // Contador en el circulo
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress Bar
                    int progress = (int) (millisUntilFinished / (duration * (long) 10));
                    progressBar.setProgress(progress);

                    //Mantenemos el tiempo restante actualizado
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                //Se preferencia está true
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                //Se preferencia está true
                if (sharedPref.getBoolean("voz", true)) {

                    String texto =  ejercicioName; //nombre de ejercicio
                    // Announces the exercise that is about to start as the pause ends.
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                // Siguiente activity, empieza el contador del proximo ejercicio
                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task with the
                // same affinity, so Back from the exercise screen does not land here again.
                finishAffinity();

            }


        }.start();



        // Boton Cerrar:
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused after the dialog is dismissed; only continue restarts
                // it.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir:
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deseo compartir la app en alguna red social:
                gifImageView.stopAnimation();
                // Pauses while the share chooser is open.
                isPaused = true;
                String body = "https://play.google.com/store/apps/details?" +
                        "id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });




        // Boton Continuar:
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the screen again.
                isPaused = false;
                isCanceled = false;
                //Resgatamos o tempo restante e o utilizamos como referencia ao reiniciar o contador
                long duration2 = timeRemaining;

                // CONTADOR
                //Contagem regressiva a cada 100 milissegundos

                if (countDownTimer != null) {
                    // Cancels any existing timer so that two timers do not tick and both open the
                    // next screen.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to either behaviour must
                // be made in both places.
                countDownTimer = new CountDownTimer(duration2, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Contador en el circulo
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress Bar
                            int progress = (int) (millisUntilFinished / (duration * (long) 10));
                            progressBar.setProgress(progress);

                            //Mantenemos el tiempo restante actualizado
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto =  ejercicioName; // nombre de ejercicio
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        // Toque de inicio: Siguiente ejercicio
                        Intent i = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();



            }
        });





        // Pause only sets the flag; the timer cancels itself on its next tick and stays stopped
        // until continue.
        ImageView buttonPausa2 = findViewById(R.id.pausa);
        buttonPausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });





        // Boton ANTERIOR:
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes the running timer cancel on its next tick, so
                // it cannot open MainActivity13 after moving back to MainActivity12.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String texto =  ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Ejercicio anterior:
                Intent i = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, only this screen is closed.
                finish();

            }
        });


        // Boton SIGUIENTE:
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the exercise name, as the timer's finish does, when skipping straight
                    // to it.
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Ejercicio siguiente:
                Intent i = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Skipping ahead closes only this screen, not the ones below it.
                finish();
            }
        });
    }





    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop found running; a pause chosen by the user stays
        // paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, which also speaks the resume phrase when voice is
            // enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; it is cancelled here directly rather than
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Boton para salir de aquí
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown in the constructor; callers only create an instance and
         * keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses it like the close and continue buttons,
            // none of which restart the countdown.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so a pending tick stops it, then returns to
                    // the routine screen.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno10.class);
                    startActivity(i);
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


    // ANUNCIOS:
    // Funciones de anuncios:
    // Anuncio de inferior
    private void setUpBottomBanner() {


        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()  // (regular ad)
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on screen.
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
        // Lets the banner pause and resume its ad work with the activity; the null check covers a
        // layout without the banner view.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
