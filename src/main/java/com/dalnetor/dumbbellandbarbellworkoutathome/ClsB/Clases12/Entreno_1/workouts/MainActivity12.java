/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF from assets and a
 * 35-second countdown with a seconds label and a progress bar, then moves on to a pause screen.
 * The pause, resume, info, share, close and back controls, and onStop, all share the isPaused and
 * isCanceled flags, which the countdown checks on each tick before it cancels itself, and
 * timeRemaining, which resume uses to build a new countdown. When the countdown finishes it can
 * play a whistle and speak the next exercise, as the default preferences say, then opens Pause_13
 * and finishes. A bottom ad banner is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the voice and
     * whistle settings come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds; it gives the total time in milliseconds and the divisor of the
     * progress percentage, so it must not be zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the countdown only reads it at its next tick, and
     * only the resume button or onStart clears it.
     */
    private boolean isPaused =false;
    /**
     * Set when this screen is left for good (left, right or exit from the dialog), so no later
     * tick updates the views.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it; a countdown
     * the user paused is not resumed.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";




    /**
     * Each call looks up the same private preferences file, so reads always see the latest
     * committed flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    /**
     * Returns a new editor on each call; changes are written only when that editor is committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flags counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the value synchronously; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // What things to do when on create.
        super.onCreate(savedInstanceState);
        // Forces portrait, so rotating the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset );

        //Titulo del ejercicio que se muestra en pantalla.
        ejercicioName = getResources().getString(R.string.barra_m1_7);

        //Descripción del ejercicio.
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);

        //Nombre del gif asociado a este ejercicio guardado de la carpeta assets.
        ejercicioGif = "barra_m1_7.gif";

        //ID del video de YouTube.
        ejercicioVideo = "ECw9noQZVXE";

        //Ejercicio que se mostrará detrás en la cuenta regresiva.
        ejercicioNext = getResources().getString(R.string.barra_m1_2);


        //Imagen de fondo que se muestra.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        //Asignación del titulo.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Carga y asignación del gif del ejercicio.
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before it is handed to the view; an
        // IOException is ignored, so a missing asset leaves the view without animation while the
        // rest of setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Asignación de los valores necesarios para enviar a la información del ejercicio DetailActCls,cuando se pulse sobre el nombre del ejercicio.
        final String mTitulo = ejercicioName;
        final String mDesc = ejercicioDesc;
        final String mGif = ejercicioGif;
        final String mVideo = ejercicioVideo;
        // imagen del botón informción del ejercicio
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);


        /////////////Información del ejercicio////////////

        LinearLayout info = findViewById(R.id.info);
        // Opens the exercise details with the four values as extras; setting isPaused makes the
        // running countdown cancel itself, and since onStop then sees isPaused already true,
        // returning here leaves the countdown paused until resume is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo",mTitulo);
                i.putExtra("desc",mDesc);
                i.putExtra("gif",mGif);
                i.putExtra("video",mVideo);
                startActivity(i);

            }
        });


        //////////Obtención de los datos de las preferencias para configurar los sonidos y el tiempo del ejercicio.///////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is a fixed literal, so the exercise always lasts 35 seconds; the
        // preferences loaded just above are not used for the time.
        duration = Integer.parseInt("35");

        /////////////DIALOGO INFORMACION GIANT SET ////////////
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before showing the giant-set info dialog; closing that
        // dialog does not resume them.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // custom dialog
                new DialogInfoGiantSet(MainActivity12.this);

            }
        });
        ///////////////////////ADD FREE/////////////////////////////////////////////////////////

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // If any of the three subscription flags is true the banner is hidden and no ad is
        // requested; otherwise setUpBottomBanner loads one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }



        ///////////////////////////////////////////////////
        //BOTON RESUME
         ImageView resume = findViewById(R.id.continuar);

        // Clears both flags and starts a new countdown from timeRemaining; any earlier timer is
        // cancelled first, so two timers never update the views at once.
        resume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled =false;
                // Resume cancels the earlier timer and builds a fresh one from timeRemaining.
                long excercise_time = timeRemaining;
                // Countdown while exercising
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown, but its length is what was
                // left, so the progress keeps using duration as its base and carries on from where
                // it stopped.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(excercise_time, 100) {
                    @Override
                    public void onTick(long left) {
                        // Pausing or cancelling only sets a flag, and the timer cancels itself at
                        // its next tick, at most 100 ms later.
                        if (!isPaused && !isCanceled) {

                            long seconds_left = left / 1000;

                            textView.setText(String.valueOf(seconds_left));
                            // Percentage of the full duration still left: left / (duration * 10)
                            // with duration 35 divides by 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int per = (int) (left / (duration * 10)); //percentage of the total time left
                            progressBar.setProgress(per);

                            timeRemaining = left;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // Voice feedback is on unless the "voz" preference is false; the spoken text is
                // the localized continue string.
                final boolean speak = sharedPref.getBoolean("voz", true);
                if (speak) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });
        //FIN DE RESUME

        ///////////////////////////////////////////////////
        //BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);

        // Only sets the flag, so the countdown stops at its next tick and timeRemaining keeps the
        // value of the last tick that ran.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                final boolean speak = sharedPref.getBoolean("voz", true);
                if (speak) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused=true;

            }
        });

        //FIN DE PAUSA

        ///////////////////////////////////////////////////
        //EJERCICIO IZQUIERDA

        ImageView left = findViewById(R.id.left);

        // Leaves this exercise for Pause_12: both flags stop the countdown for good, and the
        // spoken text is the pause prefix followed by the current exercise name.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused=true;
                isCanceled = true;
                final boolean speak = sharedPref.getBoolean("voz", true);
                if (speak) {
                    String ejer = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                // The transition animation is turned off and this activity finished, so the back
                // stack does not keep this screen.
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FIN DE EJERCICIO IZQUIERDA

        ///////////////////////////////////////////////////
        //EJERCICIO DERECHA

        ImageView right = findViewById(R.id.right);

        // Skips ahead to Pause_13, the same screen that the end of the countdown opens, announcing
        // the next exercise in the same way.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused=true;
                isCanceled = true;
                final boolean speak = sharedPref.getBoolean("voz", true);
                if (speak) {
                    String ejer = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(ejer);
                }

                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //FIN EJERCICIO DERECHA


        ////////////////////////////////////////////////////////
        //BOTON CERRAR TODO EL ENTRENAMIENTO

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; only the dialog's exit button actually leaves
        // the workout.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ////////////////////////////////////////////////////////
        //BOTON COMPARTIR

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses, then offers a plain-text share through the system chooser; coming back leaves
        // the countdown paused.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it is drawn mirrored while its value falls from 100
        // towards 0.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);


        // Initialize the TTS engine
        ttsManager = new TTSManager();
        // The TTS engine is set up here, after all the listeners are attached; none of them uses
        // it until it is clicked.
        ttsManager.init(this);


        // Get exercising time
        final long exercise_time = duration * 1000;

        // Countdown while exercising
        countDownTimer = new CountDownTimer(exercise_time, 100) {
            @Override
            public void onTick(long left) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34950 ms shows 34 and the label reads 0 for
                    // the last second.
                    long seconds_left = left / 1000;

                    textView.setText(String.valueOf(seconds_left));
                    int per = (int) (left / (duration * 10)); //percentage of the total time left
                    progressBar.setProgress(per);

                    timeRemaining = left;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start(); //End of countDownTimer

    } //Fin de void ONCREATE

    @Override
    protected void onStart(){
        super.onStart();

        // The animation restarts here. A countdown paused by onStop resumes; one the user
        // paused stays paused.
        gifImageView.startAnimation();
        // performClick reuses the resume button's logic, which builds a new timer from
        // timeRemaining and may speak the continue prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked to resume; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than at its next tick, since the activity is
            // no longer visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it pauses and asks for confirmation through the
     * same dialog as the close button.
     */
    @Override
    public void onBackPressed() {


        // custom dialog
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused =true;
    }


    /**
     * Builds and shows its dialog in the constructor, so creating an instance is all that callers
     * need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by touching outside or pressing back, which, like the
            // close and continue buttons, only dismisses it and leaves the workout paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the drawn shape of the dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // start action for button CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // start action for button SALIR to Clase12ActivityEntreno1
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is cancelled and Clase12ActivityEntreno1 started, then the
                    // dialog is dismissed and this activity finished.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));

                    dialog.dismiss();
                    finish();
                }
            });

            // start action for button continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //////////////SONIDOS CUANDO TERMINA EL TEMPORIZADOR//////////////////////////////////////
    private void onCountdownFinish() {

        // Reset progress to 0 before go to next page
        progressBar.setProgress(0);

        //Obtenemos la preferencia para el pitido.
        final boolean whistle = sharedPref.getBoolean("pito", true);
        // The whistle plays unless the "pito" preference is false.
        if (whistle) {

            SoundPool.playWhistle(getApplicationContext());
        }


        //Obtenemos la configuración de sonido o voz.
        final boolean speak = sharedPref.getBoolean("voz", true);
        // The announced name is ejercicioNext, matching the Pause_13 screen opened below.
        if (speak) {
            String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(pausa);
        }

        //Empezamos la pausa Pause_13
        Intent i= new Intent(this, Pause_13.class);
        // Finishing after starting the pause screen removes this exercise from the back stack,
        // without a transition animation.
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }
    // END OF COUNTDOWN FINISH
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void setUpBottomBanner() {
        //Add AdMob Banner at Bottom of the screen
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is built with the test device id, then loaded before the listener is
        // attached.
        mBottomBanner.loadAd(adRequest);
        /* This method sets the Ads Listener for Bottom Ads
         */
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks only call the superclass, so load and close events have no effect
            // here.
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

    /**
     * Forwards the activity lifecycle to the banner; the null check guards against onCreate having
     * failed before the banner was found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses ad activity while the screen is not in front; this is separate from pausing the
     * countdown, which onStop handles.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed, including after the finish
     * calls above.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
