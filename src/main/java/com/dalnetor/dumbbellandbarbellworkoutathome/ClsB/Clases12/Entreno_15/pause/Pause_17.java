/*
 * Runs a 60-second rest countdown before a single exercise, showing that exercise's title and
 * looping GIF, then opens MainActivity17 when time runs out. The timer's ticks read the shared
 * isPaused and isCanceled flags: the pause, close, info, share and arrow buttons set them, and the
 * next tick cancels the timer. The continue button starts a new timer from the last recorded
 * timeRemaining. onStop suspends a running countdown and onStart resumes it by clicking the
 * continue button. A bottom ad banner is hidden or loaded depending on a subscription flag kept in
 * a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription booleans, separate from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; a new lookup is made on
     * every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An absent key reads as false, so a device that has never stored a subscription flag is
     * treated as unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner; //reklame ubre
    private TTSManager ttsManager = null;

    TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; also the divisor that turns remaining milliseconds into a progress
     * value.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Neither flag stops the timer by itself: each onTick checks them and cancels its own timer,
     * so a stop takes effect up to one 100 ms tick later.
     */
    private boolean isPaused = false; //pausa
    private boolean isCanceled = false; //cancelado
    private GifImageView gifImageView; // vista
    /**
     * Last millisecond count recorded by a running tick; it stays 0 until the first tick runs and
     * is the starting point for every resumed timer.
     */
    private long timeRemaining = 0; //tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";//reklame ubre


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //lock rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The name spoken by the left arrow, here the same string as the current exercise name.
        ejercicio0Name  = getResources().getString(R.string.man_m3_7);//antes
        ejercicioName   = getResources().getString(R.string.man_m3_7);//contenido
        ejercicioDesc   = getResources().getString(R.string.Desc_man_m3_7);//desc
        ejercicioGif    = "man_m3_7.gif";//gif
        ejercicioVideo  = "W3dWc1p_JFs";//video

        TextView titulo = (TextView) findViewById(R.id.titulo);//título
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder into memory in one go; if the file can't be
        // opened the exception is dropped and the screen goes on with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer17 = (ImageView) findViewById(R.id.ejer17); // círculo del ejercicio
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the red colour only where the icon has pixels, keeping its shape.
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView weiderInfo = (ImageView) findViewById(R.id.image); // cambiar foto weider
        weiderInfo.setImageResource(R.drawable.clases_b_09);

        //en cuadro de info del ejercicio
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout cuadro = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // waits for the continue button.
        cuadro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation(); //detiene gif
                isPaused = true;

                Intent intent = new Intent(Pause_17.this, DetailActCls.class );
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        //Inicialízalo el banner inferior reklamen
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true the banner is hidden; otherwise
        // setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }//Fin de la mensualidad
        }else {
            setUpBottomBanner();
        }//fin ubre



        //texto pausa
        TextView contador = (TextView) findViewById(R.id.textPausa); // ajustar texto prepárate
        contador.setText(R.string.preparate); //Texto en Pausa-inicio


        //muestra el cuadro de info al boton papelitos
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); //detiene gif
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_17.this);
            }
        });





        //tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 60-second rest; the value is parsed from a literal and not read from settings.
        duration = Integer.parseInt("60"); //duración descanso

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it visibly drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        //iniciar voz
        ttsManager = new TTSManager();
        // The speech engine is set up here, before any button or timer queues a phrase.
        ttsManager.init(this);

        // For 60 seconds this gives 60 * 1000 = 60000 ms, computed in int before widening to long.
        final long ejecucion = duration * 1000; //multiplica el tiempo elegido por mil


        // The 100 ms interval keeps the bar smooth and bounds how late a pause or cancel is
        // noticed.
        countDownTimer = new CountDownTimer(ejecucion, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45900 ms remaining shows as 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50 and
                    // 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at the last running
                    // value, which the continue button resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both the whistle ("pito") and spoken cues ("voz") default to on when the user
                // has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String weiotterText = ejercicioName;//audio
                    ttsManager.initQueue(weiotterText); //audio
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the others below it in the task, so back
                // from the exercise screen does not return to this rest screen.
                Intent intent = new Intent(Pause_17.this, MainActivity17.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        //flecha verde x
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The confirm dialog is shown and the countdown pauses behind it until the
                // continue button is tapped.
                new DialogCerrarRutina(Pause_17.this); //muestra mensaje
                gifImageView.stopAnimation(); //detiene gif
                isPaused = true;
            }
        });//fin es



        //compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation(); //detiene gif
                isPaused = true;

                // Sharing pauses the countdown first, so the rest time does not run while the
                // chooser is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));


            }
        });//fin es

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);// inicio continuar az
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the continue cue before restarting, unless voice is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuarAudio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarAudio); //audio
                }
                gifImageView.startAnimation(); // relanza gif
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value, e.g. 32400 ms if the user paused when the
                // screen read 32.
                long countDownTimerLong = timeRemaining; //tiempo restante en milésimas
                final long ejecucion = countDownTimerLong;


                // Any timer still alive is cancelled so two timers never drive the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(ejecucion, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, not the resumed length, so the
                            // bar continues from its earlier level: 30000 ms left still maps to
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiotterText = ejercicioName;//audio
                            ttsManager.initQueue(weiotterText); //audio
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_17.this, MainActivity17.class );
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });//fin continuar

        // Pausing only sets the flag; the timer ends itself on its next tick and keeps the
        // remaining time for continue.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);//inicia el boton pausa
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation(); //detiene gif
                isPaused = true;

                //voz
                if(sharedPref.getBoolean("voz", true)) {
                    String pauseAudio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseAudio); //audio
                }

            }
        });//fin pausa


        //flecha verde izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel itself, so its onFinish cannot
                // later open MainActivity17 on top of the new screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);// voz anterior ejer
                }

                Intent intent = new Intent(Pause_17.this, MainActivity16.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the timer's finishAffinity, removes only this
                // activity from the task.
                finish();
            }
        });//fin


        //flecha verde derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // The right arrow skips the rest of the pause and goes straight to the
                    // exercise the timer would have opened.
                    ttsManager.initQueue(ejercicioName);// voz siguiente ejer
                }
                Intent intent = new Intent(Pause_17.this, MainActivity17.class );
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });//fin
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, matching the stop in onStop.
        gifImageView.startAnimation(); // relanza gif
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it also clears both flags,
            // rebuilds the timer and plays the spoken continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }//Fin GIF


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); //detiene gif
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_17.this); //muestra mensaje
        gifImageView.stopAnimation(); //detiene gif
        isPaused = true;
    }


    /**
     * Builds an ad request that registers the DEVICE_ID constant as a test device, then loads it
     * into the banner.
     */
    private void setUpBottomBanner() {

        String deviceID = DEVICE_ID;

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect on this screen.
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
        // The null check guards against a layout without the banner view; the banner's pause,
        // resume and destroy follow the activity's own lifecycle.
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



    //dialog cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            //dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside closes it, leaving the countdown paused.
            dialog.setCancelable(true); //permite cerrar cuadro atras
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//permite que el fondo quede transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //objetos

            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //acciones

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); //cierra el cuadro dialogo
                }
            });




            //si da salir vuelve al inicio de la rutina
            Salir.setOnClickListener(new View.OnClickListener() {
                // Marks the countdown as cancelled before finishing, then opens the routine's
                // start screen.
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));
                }
            });


            // Only closes the dialog; the countdown stays paused until the continue button on the
            // screen is tapped.
            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); //cierra el cuadro dialogo
                }
            });

            dialog.show();
        }//Fin contexto
    }//fin dialogo




}
