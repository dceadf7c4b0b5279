/*
 * Runs a 70-second rest countdown before a superset exercise, showing the exercise's GIF, its
 * title, and a bottom ad banner unless a stored subscription flag is set. A CountDownTimer updates
 * a seconds label and a progress bar every 100 ms. Pausing works by setting isPaused or
 * isCanceled, so the next tick cancels the timer. Resuming builds a new timer from timeRemaining.
 * When the countdown ends it can play a whistle and speak the exercise name, then opens
 * MainActivity17. Arrow buttons jump to MainActivity16 or MainActivity17, and onStop and onStart
 * use resumeOnStart to pause and restart a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 70 in onCreate; it also sets the divisor that turns
     * remaining milliseconds into bar progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown stopped before leaving the screen; like isPaused it makes the next tick
     * cancel the timer, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue button with a fresh timer, so it refers to the most recently
     * started countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when a live countdown was interrupted, and cleared in onStart when the
     * restart happens.
     */
    private boolean resumeOnStart = false;

    /**
     * File holding the subscription flags that decide whether the banner is shown.
     */
    public static final String PREF_FILE="MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    String ejercicio0Name,
           ejercicioName,
           ejercicioDesc,
           ejercicioGif,
           ejercicioVideo;


    /**
     * Mode 0 equals Context.MODE_PRIVATE, which the editor below uses, so reads and writes go to
     * the same file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences sharedPreferences=
                getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE );
        return sharedPreferences.edit();
    }
    /**
     * Returns false for a key never stored, so a device with no saved purchase state gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribedId){
        return getPreferenceObject().getBoolean(subscribedId,false);
    }
    /**
     * commit() writes synchronously, blocking until the value is saved.
     */
    public void saveSubscribeItemValueToPref(String subscribedId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribedId,value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DESACTIVA LA ROTACION DE PANTALLA :
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken when moving back to MainActivity16, while ejercicioName is the
        // title and is spoken when the pause ends or the user moves forward.
        ejercicio0Name = getResources().getString(R.string.barra_m9_7);
        ejercicioName  = getResources().getString(R.string.barra_m9_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_11);
        ejercicioGif = "barra_m9_11.gif";
        ejercicioVideo =  "QIEisJxSt9g";


        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);



        // FUNCION DE EJECUTAR GIFs :

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into memory; if the asset can't be opened the
        // exception is ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}



        // COLOCA EL ICONO DEL EJERCICIO :
        ImageView i = findViewById(R.id.ejer17);

        i.setImageResource(R.drawable.ic_ejercicios);
        int colorToasted = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape but fills it entirely with the red color.
        i.setColorFilter(colorToasted, PorterDuff.Mode.SRC_IN);



        // COLOCA LA FOTO O IMAGEN :
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);




                // Final copies so the anonymous click listener can capture them.
                final String  titulo = ejercicioName,
                              desc   = ejercicioDesc,
                              gif    = ejercicioGif,
                              video  = ejercicioVideo;

                LinearLayout info = findViewById(R.id.info);
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Since isPaused is already true when onStop runs, resumeOnStart stays
                        // false, and after returning from the detail screen the user must press
                        // continue.
                        isPaused = true;

                        Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif",  gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });









        mBottomBanner = findViewById(R.id.av_bottom_banner);


                // Consulta de Subs:
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

                   mBottomBanner.setVisibility(View.GONE);

                } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);

                } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);

                } else {
                setUpBottomBanner();
                }




        // TEXT VIEW PAUSA:
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // ----------   PITO Y VOZ --------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // FIND VIEWS BY IDS:
        duration    = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);     //Invertir  barra de carga.
        textView = (TextView) findViewById(R.id.timer);

        // TTS  VOZ:
        ttsManager = new TTSManager();
        ttsManager.init(this);


        /*Variables para tiempo de Cuenta regresiva:*/
        long time = duration * 1000;

        // INFO DEL SUPERSET:
        ImageView exizar = findViewById(R.id.buttonInfoClases);
        exizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Showing the superset info pauses the countdown; it resumes only through the
                // continue button.
                isPaused = true;
                new DialogInfoSuperSet(Pause_17.this);
            }
        });


        // Ticks every 100 ms. Example: with duration 70 the timer starts at 70000 ms, the label
        // shows 70 and progress is 70000 / 700 = 100; at 35000 ms it shows 35 and 50.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // distribute  el tiempo para el texto y la barra de progreso.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69999 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Actualizar barra
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself from inside its own tick, and timeRemaining keeps the
                    // last unpaused value for a later resume.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle plays unless the "pito" switch was turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());  // Sonido del Silbato
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }



                // SETS Un 0 a la barra de progreso y
                // Go to next Activity

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so going back from MainActivity17 won't return to this pause screen.
                finishAffinity();

            }
        }.start();






        ImageView regresar = findViewById(R.id.buttonClose);
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is shown and the countdown paused in the same click, so
                // no tick advances the screen while the dialog is open.
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        // COMPARTIR APP :
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });














        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the "continue" phrase before restarting, also when this click is
                    // replayed by onStart.
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;



                // A canceled timer isn't restarted; a new one is built from the milliseconds left
                // at the last tick.
                long time = timeRemaining;            //Update de duration

                // cuenta regresiva:
                if (countDownTimer != null) {
                    // The previous timer is canceled first in case it is still running, so two
                    // timers never drive the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        // distribute  el tiempo para el texto y la barra de progreso.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Actualizar barra
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the timeRemaining variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());  // Sonido del Silbato
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }


                        // SETS Un 0 a la barra de progreso y
                        // Go to next Activity:
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        // Same exit as the first timer, so a resumed countdown leaves the back
                        // stack in the same state.
                        finishAffinity();

                    }
                }.start();
            }
          });

        // PAUSA VOZ:
        ImageView pausa_voz = findViewById(R.id.pausa);
        pausa_voz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses only; the voice prompt is skipped when "voz" is off.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
          });






                // isPaused = true;   =  Pause;
                // isCanceled = true; = cuenta regresiva detenida por completo.




        // FUNCION DE MOVIMIENTO DE BOTONES =  anterior y siguiente :
        final ImageView left  = (ImageView) findViewById(R.id.left);
        final ImageView right = (ImageView) findViewById(R.id.right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags make the current timer stop on its next tick, so it can't open
                // MainActivity17 after this screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only finish() here, unlike the countdown's finishAffinity, so earlier activities
                // stay on the back stack.
                finish();
            }
          });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });





    }
    @Override
    protected void onStart() {
        super.onStart();
        // Start animating the ImageView when the activity starts
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's click, which restarts the countdown from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for restart; one the user had already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop animating the ImageView when the activity stops
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Creating an instance builds and shows the dialog; the object isn't kept. Dismissing it
     * leaves the countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog =
                    new Dialog(context);

            dialog.requestWindowFeature
                    (Window.FEATURE_NO_TITLE);

            // Tapping outside the dialog or pressing back dismisses it, same as the close icon.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow()
                    .setBackgroundDrawable(new
                            ColorDrawable(android.graphics.Color.TRANSPARENT));


            dialog.setContentView
                    (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exizar =
                    (dialog.findViewById(R.id.buttonCerrar));

            Button fprobar =
                    dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar =
                    dialog.findViewById(R.id.buttonContinuar);

            // CERRAR DIALOGO:
            exizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            fprobar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the timer from finishing and opening MainActivity17 after
                    // this activity closes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6ActivityNivel_2.class));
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



    private void setUpBottomBanner() {

        final AdRequest request =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID).build();
        // The ad is requested before the listener is attached; both listener callbacks do nothing.
        mBottomBanner.loadAd(request);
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

        // mBottomBanner is assigned in onCreate before any banner call; the check only skips the
        // call when findViewById returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the banner alongside the activity stops it from doing ad work while hidden.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


    }
