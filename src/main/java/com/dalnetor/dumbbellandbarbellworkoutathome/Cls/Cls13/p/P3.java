/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated gif from assets, then counts down 40 seconds on a text view and a progress bar. When
 * the count ends it can play a whistle and speak the exercise name, then opens M3. Every timer
 * tick checks the shared isPaused and isCanceled flags and cancels itself when either is set;
 * continuing builds a new timer from the saved timeRemaining. onStop and onStart pause and resume
 * a running countdown, and the bottom ad banner is requested only when no subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise step; the countdown state lives in the fields below and is shared
 * by the timer callbacks, button listeners and lifecycle methods.
 */
public class P3 extends AppCompatActivity {

    /**
     * Name of the exercise before this one, spoken only when the previous button leads back to M2.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read into the gif view and also passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Created and initialised in onCreate; queues spoken text for pause, continue and exercise
     * names.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, also used to scale the progress value so the bar starts at 100
     * whatever the duration is.
     */
    private int duration;
    private TextView textView;

    /**
     * Set by every control that should stop the countdown; the running timer sees it on its next
     * tick and cancels itself, so the count stops within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (next, previous, exit dialog); unlike a plain pause, it
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button starts a fresh timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it through the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;

    private AdView mBottomBanner;

    /**
     * Private preference file holding the subscription flags; mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unknown subscription counts as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Ejercicio actulizacion
        ejercicio0Name = getResources().getString(R.string.z41);
        ejercicioName = getResources().getString(R.string.z42);
        ejercicioDesc = getResources().getString(R.string.Desc_z42);
        ejercicioGif = "z42.gif";
        ejercicioVideo = "KM56YRZ-RJ8";

        // Nombre Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole gif is read into memory from assets before the view can animate it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Imagen Tipo ejercicio
        ImageView ejercicio3 = (ImageView) findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        ejercicio3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen Clases
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_13);

        // Informacion ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and pausing before opening the details keeps the
                // countdown from running while the detail screen is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                    Intent i = new Intent(P3.this, DetailActCls.class);
                    i.putExtra("titulo",title);
                    i.putExtra("desc",description);
                    i.putExtra("gif",gif);
                    i.putExtra("video",video);
                    startActivity(i);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Sin anuncios para cualquier suscripcion activa
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        //Texto Pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //obteniendo valores de las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //obteniendo la duracion
        String timesec = "40";
        // 40 seconds, which gives 40000 ms for the first timer.
        duration = Integer.parseInt(timesec);

        //referencciando las vistas
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side as the value drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 40 = 40000 ms; the int product is widened to long.
        long totalTimeCountInMilliseconds = 1000 * duration;

        // Info Dialog
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(P3.this);
            }
        });

        //iniciando la cuenta regresiva
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; this check cancels it from inside the
                // tick and leaves timeRemaining at the previous tick's value.
                if ( (isPaused ) || (isCanceled ) ) {
                    cancel();
                } else {


                    // actualiza el textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Pb
                    int invertedProgress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(invertedProgress);

                    //Save current milliseconds in task remaining variable
                    timeRemaining = millisUntilFinished;

                }
            }
            @Override
            public void onFinish() {

                //reproduciendo tono
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //reproduciendo voz
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //poniendo el valor de salida
                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);

                // No Animation
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next exercise starts without this one on the back stack.
                finishAffinity();

            }
        }.start();

        // Close Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown by its constructor. The countdown is paused right
                // after, and only the dialog's exit button leaves the screen.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Compartir APP
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the timer stays paused when the
                // user returns.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        //BOTON CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //reproduciendo voz
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //se cambia el estado de la pausa
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts so that its first tick does
                // not cancel it.
                isPaused = false;
                isCanceled = false;


                long totalTimeCountInMilliseconds = timeRemaining;

                //iniciando la cuenta regresiva
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, so with 12000 ms left the bar resumes at 12000 / 400
                // = 30.
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if ( (isPaused ) || (isCanceled ) ) {
                            cancel();
                        } else {

                            // actualiza el textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Pb
                            int invertedProgress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(invertedProgress);

                            //Save current milliseconds in task remaining variable
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        //reproduciendo voz
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Leaves the same way as the first timer's finish: it opens M3 without
                        // animation and clears the back stack of matching activities.
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);

                        // No Animation
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }
        });

        //BOTON PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps that tick's value for continue.
                isPaused = true;

                //reproduciendo voz
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //BOTON NEXT EJERCICIO
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // isCanceled is set too, so onStop, which runs as this activity leaves, does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                // Ejecutar voz siguiente ejercicio
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this activity is closed.
                finish(); //end the current activity

            }
        });

        //BOTON PREVIO EJERCICIO
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Works like next, but returns to M2 and speaks the previous exercise's name.
                isPaused = true;
                isCanceled = true;

                // Ejecutar voz previo ejercicio
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); //end the current activity

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the gif even when paused; the countdown itself resumes only if onStop stopped a
        // running timer.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so resuming after the app returns also speaks
            // the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged; a countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    /**
     * The back key opens the close dialog instead of leaving, and pauses like the close button
     * does.
     */
    @Override
    public void onBackPressed() {
        // Back Rutina
        new DialogCerrarRutina(P3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // The request marks the given device as a test device; the banner loads once, here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest );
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
        // The banner view is found in onCreate even when hidden for subscribers, so it is paused,
        // resumed and destroyed with the activity either way.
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

    // Cerrar Rutina Personalizada
    private class DialogCerrarRutina{

        /**
         * Builds and shows a borderless close dialog at construction; callers keep no reference to
         * it.
         */
        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both only dismiss the dialog; the countdown stays paused until
            // the screen's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume as the activity finishes,
                    // then the class list screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl13Act.class));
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

}
