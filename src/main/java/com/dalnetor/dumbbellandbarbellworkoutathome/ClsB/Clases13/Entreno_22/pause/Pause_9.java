/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise's title, description
 * and animated GIF, counts down on a text label and a rotated progress bar, then plays a whistle,
 * speaks the exercise name and opens the exercise screen. The click listeners, the lifecycle
 * callbacks and each timer share the isPaused and isCanceled flags: a timer checks them on every
 * tick and cancels itself once either is set. The last tick is kept in timeRemaining, so the
 * continue arrow can build a new timer for the time left. A bottom ad banner is loaded unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity { //ACTIVIDAD PAUSA

    /**
     * Countdown length in seconds, set to 60 in onCreate and used as the divisor when scaling
     * milliseconds to progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the screen; a running timer sees it on its
     * next tick (within 100 ms) and cancels itself.
     */
    private boolean isPaused = false; // FALSO

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicio0Name;



    /**
     * Set only when leaving for another screen (arrows, the exit button in the dialog), so a tick
     * that arrives afterwards cannot update the views.
     */
    private boolean isCanceled = false; // FALSO

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue arrow starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the subscription store in private mode (0 is MODE_PRIVATE); sound and voice settings
     * are read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a device that has never stored a subscription flag gets the ad
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean itemPrice) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemName, itemPrice).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


            // The exercise name is stored twice: the back arrow speaks ejercicio0Name, while the
            // finish and next paths speak ejercicioName.
            ejercicio0Name = getResources().getString(R.string.man_m1_16);
            ejercicioName = getResources().getString(R.string.man_m1_16);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
            ejercicioGif = "man_m1_16.gif";
            ejercicioVideo = "9JRRe3zgWZE";

            TextView title = findViewById(R.id.titulo);
            title.setText(ejercicioName);

            gifImageView = findViewById(R.id.gifImageView);
            // An unreadable GIF asset is ignored, which leaves the view empty but lets the
            // countdown still start.
            try {
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

        ImageView imgMostrar = findViewById(R.id.ejer9);

        imgMostrar.setImageResource(R.drawable.ic_ejercicios);
        imgMostrar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

// DRAWABLE EJERCICIOS -------------------------------------------------------------------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies capture the current values for the anonymous click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // BUTTON  InfoClase
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before leaving means the countdown halts
                // at its next tick; because isPaused is already true when onStop runs,
                // resumeOnStart stays false and the timer waits for the continue arrow after the
                // user returns.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);

                //Si quieres pasar textos o valores desde un activity a otro, puedes hacerlo con extras:
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Banner

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, and when it is
        // not, ads are requested whatever the biyearly or yearly flags hold.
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

        //--------------------------------------------------------------------------------------------------------------------------- //


        // REQUEST  INFO TIEMPO
        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // The keys "pito" (whistle) and "voz" (voice) are read from this default store and count
        // as enabled when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked value: 60 seconds, so duration2 below is 60 * 1000 = 60000 ms.
        int duration = Integer.parseInt("60");
        this.duration = duration;
        ProgressBar mProgress = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end while the value
        // falls.
        mProgress.setRotation(180);
        this.progressBar = mProgress;
        TextView textView = findViewById(R.id.timer);
        this.textView = textView;

        // The speech engine is initialised before the timer starts, because onFinish and the
        // buttons queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration2 = duration * 1000;

        // INFO CLASES
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The dialog is shown over a paused countdown, which resumes only through the
                // continue arrow.
                isPaused = true;

                new DialogInfoClase9Entreno5(Pause_9.this);
            }
        });




        //CRONOMETRO
        countDownTimer = new CountDownTimer(duration2, 100) {

            // Fires every 100 ms while neither flag is set; otherwise it cancels the timer and
            // leaves timeRemaining at the last value it stored.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {


                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales milliseconds to 0..100: with duration 60 the divisor is 600, so 60000
                    // ms gives 100 and 30000 ms gives 50.
                    int val = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(val); // CONVIERTE EN SEGUNDOS A LA BOLITA AMARILLA

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }



            // Runs when the 60 seconds have elapsed: it plays the optional whistle and speech,
            // clears the bar and opens the exercise screen; finishAffinity also closes the
            // activities beneath this one in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());//SONIDO PITO WHISTLE
                }

                // clase000    ANUNCIA EL PROXIMO EJERCICIO SIEMPRE QUE FINALICE EL ANTERIOR
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = ejercicioName;
                    ttsManager.initQueue(ejercicio0Name);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }


        }.start();


        //APRETAMOS CERRAR RUTINA
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog appears at once, and the countdown is frozen by the flag set just
               // after it.
               new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //APRETAMOS SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });




        // FLECHA CONTINUAR EJERCICIO
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue is queued before the timer is rebuilt, so it plays even when this
                // click comes from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //TIEMPO CONTINUAR
                 gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The value is copied before the old timer is cancelled, so the new timer starts
                // from the last recorded tick; clearing both flags first keeps that new timer from
                // cancelling itself on its first tick.
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same scaling as the first timer, still against the full 60
                            // seconds, so resuming at 30000 ms shows the bar at 50, not full.
                            int val = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(val); // CONVIERTE EN SEGUNDOS A LA BOLITA AMARILLA

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }


                    // Does the same work as the first timer's onFinish, so either timer that runs
                    // out leads to the same next screen.
                    @Override
                    public void onFinish() {

                        // clase000    ANUNCIA EL PROXIMO EJERCICIO SIEMPRE QUE FINALICE EL ANTERIOR
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());//SONIDO PITO WHISTLE
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio0Name = ejercicioName;
                            ttsManager.initQueue(ejercicio0Name);
                        }
                        progressBar.setProgress(0); // PONE EN 0 LA BOLITA AMARILLA

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value for the continue arrow.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
//--------------------------------------------------------------------------FLECHA PREVIO

        //FLECHA ATRAS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick that arrives before the activity
                // is gone cancels the timer instead of updating the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio0Name5 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name5);
                }

                // Opens the previous exercise screen; finish() closes only this activity, unlike
                // the finishAffinity used when the timer runs out.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });        //FLECHA SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio0Name = ejercicioName;
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Skips the rest of the pause and goes straight to the exercise, with the same
                // target as the timer's onFinish.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

         // FINAL BUTTON PREVIO, SIGUIENTE -----------------------------------------------------------------------------------------------------------------
    }
    //------------------------------------------------------------------------- ONCREATE FIN ------------------------------------------------------------------

    // onStart
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, after onCreate has already started the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue arrow's handler, so an interrupted countdown restarts from
            // timeRemaining and the continue phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    // onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for automatic resume; one the user
        // paused stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // BACKPRESSED
    @Override
    public void onBackPressed(){
        // super is not called, so the back key opens the exit dialog instead of closing the
        // screen, and the countdown is paused behind it.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {

        // DEVICE_ID is given to addTestDevice, so ad requests from that device are marked as test
        // requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    // ON RESUME todas las actividades
    @Override
    public void onResume() {
        super.onResume();

        // The null check covers a call before the banner field is assigned in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // On PAUSE todas las actividades
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // ON DESTROY todas las actividades
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //IR ATRAS CON CUADRO DE DIALOGO
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all a caller
         * needs; the caller pauses the countdown itself.
         */
        private DialogCerrarRutina(final Context context) {    //IR ATRAS CON CUADRO DE DIALOGO ACTIVITY PAUSA

            //Creamos el Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Ventana sin título
            // Back or an outside tap only dismisses the dialog, leaving the countdown paused as
            // the close and continue buttons do.
            dialog.setCancelable(true); //Pulsando atrás, cerramos la ventana.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Transparencia de la ventana

            //Indicamos que tiene que abrir nuestro cuadro de dialogo cuadro_dialogo_cerrar_rutina
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones del cuadro de dialogo
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Paso 3. Le damos la funcionalidad a todos los buttons

            //Boton Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the cancel flag so no later tick touches the views, then closes this
                    // screen and opens the class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
                }
            });

            //Boton Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer; the user must press the continue
                    // arrow.
                    dialog.dismiss();
                }
            });

            //Paso 4. MOSTRAR EL CUADRO DE DIALOGO
            dialog.show();     //Le ordenamos que lo muestre en pantalla
        }

    } //FINAL CLASS de IR ATRAS CON CUADRO DE DIALOGO TODAS LAS ACTIVITIES

}
