/*
 * Runs a 60-second rest countdown before the next exercise and then opens the next workout screen.
 * While it counts, it shows the exercise title, a looping GIF, the whole seconds left and a
 * draining progress bar. Two shared flags, isPaused and isCanceled, drive the timer: most controls
 * only set them, and the running timer cancels itself on its next tick when either is true,
 * leaving the last remaining time in timeRemaining. The continue button rebuilds the timer from
 * timeRemaining, and onStop and onStart reuse that button to resume a countdown that was running
 * when the screen was hidden. Whistle and voice cues follow the default preferences "pito" and
 * "voz", and a bottom ad banner is loaded unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    /**
     * Shown as the title, spoken when the countdown ends and spoken by the right button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken by the left button; it is read from the same string resource as ejercicioName, so
     * both buttons announce the same text.
     */
    String ejercicio0Name;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it sets both the start time in milliseconds and the progress
     * divisor.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both treated
     * as on when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    //PAUSE AND RESUME METHOD
    private boolean isPaused = false;
    /**
     * Set by the left and right buttons and by the exit button in the close dialog, so a pending
     * tick stops the timer; only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new timer each time continue is pressed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Holds the subscription flags; it is separate from the default preferences used for the sound
     * switches.
     */
    public static final String PREF_FILE = "MyPrfDB";



    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a missing flag means the banner is
        // loaded.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //EJERCICIO
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";


        //TITLE
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF IMAGE
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; an IOException is swallowed, which leaves the
            // view without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //IMAGE3
        ImageView ejer = (ImageView) findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        //IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //INFO BUTTON
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the timer stops on its next tick, and the user must press
                // continue to resume.
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });




        //ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks set GONE again. When it is false, an ad is loaded whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        //TIEXTETO PAUSA
        TextView pausatext = (TextView) findViewById(R.id.textPausa);
        pausatext.setText(R.string.preparate);

        //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Sixty seconds, so startTime is 60000 ms and the progress divisor is 600.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // int multiplication, 60 * 1000 = 60000, widened to long.
        final long startTime = duration * 1000;

        //INPRIME INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog class builds and shows itself in its constructor, so no reference is
                // kept.
                new DialogInfoClase9Entreno4(Pause_3.this); // Enviamos "this" para utilizar en dialog (context)
            }
        });

        //TIME
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag makes this tick cancel the timer rather than update it, so
                // timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    // STRING.VALUE() CONVIERTE LO QUE ESTA DENTRO DE SUS PARENTESIS EN STRING
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent of time left, e.g. 30000 ms / 600 = 50, and 60000 ms / 600 = 100;
                    // the text above shows 59999 ms as 59.
                    int progress = (int) (millisUntilFinished / (duration * 10)); //percentage of the time left
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and voice can both play before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // TEXTO QUE QUIERES QUE DIGA LA VOZ
                    String text = ejercicioName;
                    //HABLA
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Al acabar el intent nos lleva a otra actividad
                Intent i = new Intent(Pause_3.this, MainActivity3.class); //activity
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the same task that share its
                // affinity, unlike the plain finish used by the side buttons.
                finishAffinity();

            }
        }.start();



        //BOTON CERRAR
        ImageView Close = (ImageView) findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back key, this shows the exit dialog and pauses. Dismissing the dialog
                // leaves the countdown paused.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //detenemos gif y tiempo
                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                // A store page link sent as plain text through the system share chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //PARA QUE CONTINUE EL TIEMPO
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Resume the animation.
                gifImageView.startAnimation();
                // The old timer is cancelled and a new one is built from timeRemaining. Both flags
                // must be false first, or the new timer cancels on its first tick.
                isPaused = false;
                isCanceled = false;

                //TIME CUANDO DAMOS A CONTINUAR
                if (countDownTimer != null) {
                    // Stops the old timer so only one can update the views or fire onFinish.
                    countDownTimer.cancel();
                }
                // Counts down from the last stored value, e.g. 42300 ms left resumes at 42 seconds
                // with the bar at 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // STRING.VALUE() CONVIERTE LO QUE ESTA DENTRO DE SUS PARENTESIS EN STRING
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)); //percentage of the time left
                            progressBar.setProgress(progress);
                            // Keeps timeRemaining current, so a later pause and continue resumes
                            // from here.
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this finish path checks both the "pito" and
                    // "voz" settings.
                    public void onFinish() {

                        // TEXTO QUE QUIERES QUE DIGA LA VOZ
                        String text = ejercicioName;
                        //HABLA
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // Al acabar el intent nos lleva a otra actividad
                        Intent i = new Intent(Pause_3.this, MainActivity3.class); //activity
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();


            }
        });

        //PAUSA
        ImageView Pause = (ImageView) findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //detenemos gif y tiempo
                gifImageView.stopAnimation();
                // The flag stops the timer on its next tick, and onStop will not schedule an
                // automatic resume while it is set.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //DAR AL PRINCIPIO PARA EL EJERCICIO ANTERIOR
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick still pending cancel the timer before this
                // screen goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TEXTO QUE QUIERES QUE DIGA LA VOZ
                    String text = ejercicio0Name;
                    //HABLA
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous workout screen with no transition animation.
                Intent i = new Intent(Pause_3.this, MainActivity2.class); //activity
                startActivity(i);

                overridePendingTransition(0, 0);
                // Finishes only this activity.
                finish();

            }
        });

        //BOTON RIGTH
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag handling as the left button, but it skips ahead to the next workout
                // screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // TEXTO QUE QUIERES QUE DIGA LA VOZ
                    String text = ejercicioName;
                    //HABLA
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class); //activity
                startActivity(i);

                overridePendingTransition(0, 0);
                // Finishes only this activity, unlike onFinish, which uses finishAffinity.
                finish();

            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused
        // until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue click, so it rebuilds the timer from timeRemaining and also
            // speaks the continue phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left as is, so it is not resumed
        // automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels now rather than waiting for the next tick while the screen is hidden.
            countDownTimer.cancel();
        }
        // Stops the GIF while the screen is hidden, after pausing a running countdown above.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so the back key never leaves directly; it opens the exit dialog and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }




    //CUADRO DE DIALOGO PARA CERRAR LA RUTINA
    private class DialogCerrarRutina{
        /**
         * Builds and shows the exit dialog. Every caller sets isPaused, so the countdown is
         * already stopping while the dialog is open.
         */
        private DialogCerrarRutina (final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed by the back key or an outside tap, which,
            // like the close button, leaves the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the user must press continue to resume the
                    // countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ensures a pending tick cancels the timer and its onFinish never opens the
                    // next screen.
                    isCanceled = true;
                    finish();
                    // Leaves the routine for the class screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same effect as the close icon: the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();}}








    /**
     * Loads an ad into the bottom banner, marking DEVICE_ID as a test device. It is called only
     * when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // Forwards the activity lifecycle to the banner; the null check covers a banner that was
        // never found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
