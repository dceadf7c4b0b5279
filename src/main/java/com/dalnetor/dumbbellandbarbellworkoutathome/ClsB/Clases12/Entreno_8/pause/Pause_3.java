/*
 * A 60-second rest screen shown before an exercise. It displays that exercise's name and looping
 * GIF, runs a countdown with text and a progress bar, and shows an ad banner only when no
 * subscription flag is set. A CountDownTimer ticking every 100 ms updates the view while isPaused
 * and isCanceled are false, and cancels itself on the first tick after either becomes true. The
 * continuar control rebuilds a fresh timer from timeRemaining. When the countdown ends, or the
 * right control is used, the screen can whistle and speak the exercise name, then opens
 * MainActivity3; onStop and onStart pause and auto-resume a running countdown through
 * resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Enter your device Id here
    /**
     * Private preferences file holding the subscription booleans, separate from the default shared
     * preferences that hold the "pito" and "voz" sound switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * Defaults to false, so a key that was never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private int duration ;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by every control that halts the countdown; the running timer only notices it on its next
     * tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good; besides stopping ticks, it keeps onStop from
     * scheduling an auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, used as the length of the timer rebuilt
     * by continuar. It starts at 0, so it only holds a real value after at least one tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Holds the same string as ejercicioName; the left control speaks this value.
        ejercicio0Name = this.getResources().getString(R.string.man_m3_1);

        //Ejercicio
        ejercicioName =  this.getResources().getString(R.string.man_m3_1);
        ejercicioDesc =  this.getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo="tNc-twBO45w";

        TextView titulo =  (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is dropped and the GIF view simply stays
        // empty.
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // ejercicio bloqueado o desbloqueao
        ImageView ejer3 = (ImageView) findViewById(R.id. ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2= ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2=ejercicioVideo;

        LinearLayout vinculo6 =(LinearLayout) findViewById(R.id. info);
        vinculo6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop later sees isPaused and
                // does not set resumeOnStart. On return the countdown stays stopped until
                // continuar is pressed.
                isPaused=true;

                Intent myIntent = new Intent(Pause_3.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2); //Optional parameters
                myIntent.putExtra("desc",desc2);
                myIntent.putExtra("gif", gif2);
                myIntent.putExtra("video", video2);
                Pause_3.this.startActivity(myIntent);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);
        // The rest length is fixed at 60 seconds; sharedPref is not consulted for it.
        String durationFromSettings = "60";
        duration = Integer.parseInt(durationFromSettings);

        progressBar = findViewById(R.id.progressBar);
        // Rotate the progress bar to the top
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Inicializar el texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // 60 * 1000 = 60000 ms for the first timer.
        long durationInMilliSeconds = duration * 1000;

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The only effect shown here is the pause; the countdown does not restart when
                // this dialog goes away.
                DialogInfoClase15 InfoClase15 = new DialogInfoClase15(Pause_3.this);
            }
        });

        //Empezar la cuenta atrás
        countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0–100: with duration
                    // 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Cancels this timer from inside its own tick. timeRemaining keeps the last
                    // unpaused value so continuar can pick up from there.
                    cancel();
                }
            }



            @Override
            public void onFinish() {
                // Both sound switches default to true when the user has never set them.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAvisoName = ejercicioName;
                    ttsManager.initQueue(textoAvisoName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // cannot return to the finished rest screen.
                finishAffinity();
            }
        }.start();



        //Cerrar Rutina
        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; its continue button only dismisses
                // the dialog, so resuming still needs the continuar control.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Compartir
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue comes before the timer is rebuilt.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Empezar la cuenta atrás
                if (countDownTimer != null) {
                    // Without this, pressing continuar while the countdown is still running would
                    // leave two timers ticking, both writing timeRemaining and both reaching
                    // onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time. Example: paused at 42300 ms, it resumes showing 42 and a
                // progress of 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }



                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String textoAvisoName = ejercicioName;
                            ttsManager.initQueue(textoAvisoName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView pausado = (ImageView)findViewById(R.id.pausa);
        pausado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pausing only raises the flag and stops the GIF; the timer cancels itself on its
                // next tick.
                if(sharedPref.getBoolean("voz", true)) {
                    String textoPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPause);
                }
            }
        });

        //Ejercicio anterior
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // Both flags are set before navigating, so the timer stops and onStop will not
                // schedule an auto-resume.
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAvisoName = ejercicio0Name;
                    ttsManager.initQueue(textoAvisoName);
                }

                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // Unlike the finish path of the countdown, plain finish() leaves the lower
                // activities in place.
                finish();


            }
        });

        //Ejercicio siguiente
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textoAvisoName = ejercicioName;
                    ttsManager.initQueue(textoAvisoName);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener itself. Auto-resume therefore also speaks
            // the sn_weiter cue when voice is enabled and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back opens the exit dialog and pauses instead of
        // closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses the dialog without leaving the
            // routine.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

            //background de toda la pantalla
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView x = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cancelar dialogo
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Retroceder un activity
                    isCanceled = true;

                    // isCanceled is raised first so any pending tick cancels the timer and onStop
                    // does not set resumeOnStart. The screen then finishes and
                    // Clase12ActivityEntreno8 is opened.
                    Pause_3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));



                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Cancelar dialogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();

        // Pause, resume and destroy are still forwarded when the banner is hidden for subscribers;
        // the null check only guards against the view not being found.
        if(mBottomBanner  != null)
        {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner  != null)
        {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner  != null)
        {
            mBottomBanner.destroy();
        }
    }
}
