/*
 * Runs a 60-second rest countdown before one exercise of a workout sequence, showing the exercise
 * name, an animated GIF from assets and a progress bar that empties as time passes. onCreate wires
 * every control and starts the first timer. Pause, info, share, close and back only set isPaused;
 * the running timer notices that flag on its next tick and cancels itself, leaving the last value
 * in timeRemaining. The continue button, and onStart after an onStop that interrupted a running
 * countdown, build a fresh timer from timeRemaining. When a timer finishes, or the user skips
 * right or left, optional whistle and speech cues play and the next or previous exercise screen
 * opens.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file holding the subscription flags read and written by the
     * helpers below; it is separate from the default preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;

    private GifImageView gifImageView;

    /**
     * Checked by both timer callbacks on every tick; when true the current timer cancels itself
     * instead of updating the display.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves for another screen by skipping or exiting; like isPaused it stops a
     * running timer, and while it is true onStop does not arrange a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that updated the display; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so onStart restarts it
     * instead of overriding a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * ejercicio0Name is spoken when skipping back and ejercicioName when the countdown ends or
     * when skipping forward; onCreate loads both from the same string resource.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Obtiene el estado de suscripción guardada en las preferencias
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    //Guarda el estado de suscripción en las preferencias
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and returns only once the value has been stored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        TextView tiulo = findViewById(R.id.titulo);
        tiulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view; an IOException is
            // swallowed, so a missing asset leaves the view without animation while the rest of
            // the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //Cambia el color de TODA la imagen
        ImageView imageView = findViewById(R.id.ejer17);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        // Pausing before opening the detail screen means the countdown is still frozen on return,
        // because onStop then sees isPaused and does not schedule a resume; only continue restarts
        // it.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_17.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        //publicidad Banner en layout
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);


        // The banner is hidden only when the monthly flag is stored as true; the biyearly and
        // yearly flags are read only inside that branch, so with monthly false the ad loads
        // whatever the other two hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //No Compro Nada Completar con la logica de google ads
            setUpBottomBanner();
        }

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the sound switches: "pito" for the whistle and "voz" for spoken
        // cues, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; 60 gives finish = 60 000 ms and a progress divisor of 600
        // in the timer below.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager(); //Enable the text to speech at the beginning when page first loads

        // Initialised here, before any timer or button can queue speech through initQueue.
        ttsManager.init(this);

        //Multiplicamos los segundos obtenidos por 1000 para obtener los milisegundos
        long finish = duration * 1000;

        //información de la clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_17.this);
            }
        });

        // Ticks every 100 ms. progress = millis / (duration * 10): 60 000 ms gives 100, 30 000 ms
        // gives 50 and 599 ms gives 0, so the bar falls from 100 to 0. The label uses integer
        // division, so 59 999 ms shows 59.
        countDownTimer = new CountDownTimer(finish, 100) {
            @Override
            public void onTick(long millisUntilfinish) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilfinish / 1000));
                    int progress = (int) (millisUntilfinish / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilfinish;
                } else {
                    // This cancel() is what actually stops the timer after a pause or exit;
                    // changing the flags alone does not.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                    // Whistle and speech are independent, so with both switches on the whistle
                    // starts and the exercise name is queued right after.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());

                    }


                    if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);
                Intent i = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // the exercise screen starts on a clean back stack; the skip buttons use finish
                // instead and leave earlier screens in place.
                finishAffinity();
            }
        }.start();




        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        //Asignamos un click
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // The dialog is shown and the timer paused together; closing the dialog without
            // exiting leaves the countdown paused.
            @Override
            public void onClick(View v) {
                //Mostrar dialogo
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir app
        ImageView shareRun = findViewById(R.id.buttonShare);
        shareRun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing first keeps the countdown from running out while the share chooser
                // covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //boton continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {


                // The spoken continue cue is queued before the timer restarts, so it plays as the
                // countdown resumes.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_c = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_c);
                }




                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see the stale flag and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long finish = timeRemaining;
                // The previous timer is cancelled so two timers never write to the same label and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but counting down from
                // timeRemaining; the progress divisor still uses the full duration, so the bar
                // resumes at the level where it stopped.
                countDownTimer = new CountDownTimer(finish, 100) {
                    @Override
                    public void onTick(long millisUntilfinish) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilfinish / 1000));
                            int progress = (int) (millisUntilfinish / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilfinish;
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();




                    }
                }.start();
            }
        });

        //boton pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the flag is set here; the timer stops itself on its next tick, at most 100
                // ms later.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }



            }
        });


        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer and keeps onStop from scheduling a
                // resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the forward skip but opens MainActivity16 and announces ejercicio0Name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    // Gif
    @Override
    protected void onStart() {
        super.onStart();
        // start animating Gif
        gifImageView.startAnimation();
        // Simulating the continue click reuses its restart logic, so with voice on the spoken
        // continue cue also plays when the screen returns from the background.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is stopped here; a pause the user chose stays in place, so coming
        // back does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop animating Gif
        gifImageView.stopAnimation();
    }

    //Evento del botón Atrás
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses, and leaving happens
        // only through the dialog's exit button.
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Diálogo para cerrar la rutina

    private class DialogCerrarRutina {

        /**
         * Constructing the object builds and shows the dialog; no reference to it is kept
         * afterwards.
         */
        private DialogCerrarRutina(final Context context) {
            //Crear un nuevo cuadro de diálogo que utiliza el layout personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //Set properties
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Botones dialogo cerrar rutina
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set before finishing so the timer stops on its next tick and onStop
            // does not schedule a resume; the user returns to Clase10ActivityEntreno1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(
                            new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                }
            });

            // Only dismisses the dialog; the timer stays paused until the screen's own continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Mostrar el cuadro de diálogo
            dialog.show();
        }
    }


    /**
     * Only called when the monthly subscription flag is false; the request is built with DEVICE_ID
     * registered as a test device, and the listener callbacks are empty.
     */
    private void setUpBottomBanner(){
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mBottomBanner.loadAd(adRequest);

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
        // The banner is forwarded the activity's resume, pause and destroy events, so ad refresh
        // pauses while the screen is in the background and the view is released when the activity
        // ends.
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
}
