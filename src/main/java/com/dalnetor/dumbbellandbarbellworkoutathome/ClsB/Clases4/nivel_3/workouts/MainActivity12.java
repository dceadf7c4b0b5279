/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title and an animated GIF
 * read from assets, and counts down 35 seconds with a progress bar and a seconds readout. When the
 * count ends it whistles, speaks the next exercise and opens the Pause_13 screen. Pause, continue
 * and lifecycle handling share isPaused, isCanceled and timeRemaining: each live tick saves the
 * remaining milliseconds, a set flag makes the next tick cancel the timer, and continue starts a
 * new timer from the saved remainder. Subscription flags kept in a separate preference file decide
 * whether the bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Named preference file that holds the subscription flags, kept apart from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    /**
     * Exercise data set once in onCreate; ejercicioNext is the title spoken when moving forward,
     * and ejercicioVideo is only passed on to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager =null;
    /**
     * Countdown length in seconds; it also scales the progress value in both onTick handlers.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Set by every button that interrupts the exercise; a running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused=false;
    /**
     * Set when the activity is leaving for another screen, so that neither a tick nor onStop
     * treats the count as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; continue restarts from here, so a resume loses
     * at most one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers across onStop and onStart that the count was running when the screen was hidden.
     */
    private boolean resumeOnStart = false;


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
     * Reads a subscription flag, which is false when the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // All values are fixed for this exercise; the GIF name must match a file in the assets
        // folder.
        ejercicioName = getResources().getString(R.string.barra_m7_16);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m7_16);
        ejercicioGif= "barra_m7_16.gif";
        ejercicioVideo= "_tMmqWRR9jo";
        ejercicioNext = getResources().getString(R.string.barra_m7_12);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

       gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the screen stays usable
        // without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc =  ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView icono = findViewById(R.id.ejer12);
        icono.setImageResource(R.drawable.ic_tool_8);


        LinearLayout buttonCards = findViewById(R.id.info);
        // Info card: stops the animation and marks the count paused, then opens the detail screen
        // with the title, description, GIF name and video id as extras.
        buttonCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity12.this,DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Default preferences hold the user settings: "voz" turns spoken cues on or off and "pito"
        // does the same for the end whistle, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

         duration = Integer.parseInt("35");


         ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opens the giant-set info dialog and pauses the count; the dialog shows itself from its
        // constructor.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogo = new DialogInfoGiantSet(MainActivity12.this);

            }
        });

        ////////// BANNER //////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner, and
        // setUpBottomBanner then never runs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // user already subscribed to any item
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        //BUTTONS

        final ImageView continuar = findViewById(R.id.continuar);
        // Continue: clears both flags and replaces any existing timer with a new one that runs for
        // timeRemaining, so the count resumes where the last live tick left it.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer first so that two timers never tick into the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long milliseconds) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(milliseconds/1000));
                            // Divides by duration*10 to map the remaining time onto a 0 to 100
                            // scale; with 35 s the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (milliseconds / (duration * 10)); // Obtener el progreso actual
                            progressBar.setProgress(progress);
                            timeRemaining = milliseconds;
                        }else {
                            cancel();
                        }
                    }


                    @Override
                    public void onFinish() {
                        // Acciones al finalizar el tiempo
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue only when voice is enabled; ttsManager has been created by
                // the end of onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    final String back = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(back);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer object stays in place and cancels itself on its next
        // tick, while timeRemaining keeps the last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String wf = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(wf);
                }
                isPaused = true;

            }
        });

        final ImageView left = findViewById(R.id.left);
        // Previous: both flags stop the running timer, the current exercise name is spoken after
        // the pause phrase, and the Pause_12 screen replaces this one.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String exPause = getResources().getString(R.string.pausa);
                    final String next = ejercicioName;
                    ttsManager.initQueue(exPause+next);
                }
                // A transition of 0, 0 switches screens with no animation, and finish removes this
                // activity from the back stack.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        // Next: same steps as Previous but announces ejercicioNext and goes to Pause_13, matching
        // what happens when the countdown finishes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String exPause = getResources().getString(R.string.pausa);
                    final String next = ejercicioNext;
                    ttsManager.initQueue(exPause+next);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final  ImageView buttonClose = findViewById(R.id.buttonClose);
        // The close dialog shows itself from its constructor; the count is paused while the dialog
        // is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Pauses the count and offers the store link as plain text through the system chooser.
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,  shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar in the opposite direction, so it shrinks from the
        // other end as time runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 seconds becomes 35000 ms for the first timer, which ticks every 100 ms.
        int tiempoTimer = duration;
        long tiempo = tiempoTimer;
        long tiempo2 = tiempo *1000;
        // Crear una instancia de CountDownTimer
        countDownTimer = new CountDownTimer(tiempo2, 100) {

            @Override
            public void onTick(long milliseconds) {

                // On the first tick after any flag is set, the timer cancels itself without
                // updating the views, so timeRemaining holds the last shown value.
                if (!isPaused & !isCanceled) {
                    textView.setText(String.valueOf(milliseconds/1000));
                    int progress = (int) (milliseconds / (duration * 10)); // Obtener el progreso actual
                    progressBar.setProgress(progress);

                    timeRemaining = milliseconds;
                } else {
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // Acciones al finalizar el tiempo
                onCountdownFinish();
            }

        }.start();





    }

    /**
     * Restarts the GIF each time the screen becomes visible. It resumes the count only if onStop
     * interrupted a running timer, by reusing the continue button's handler.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Animar el Gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the count was running, this marks it for resuming, pauses it and cancels the timer at
     * once. A count the user had paused stays paused when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener el Gif
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the close dialog and pauses the count, and leaving
     * happens only through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from either timer's onFinish. It resets the bar, plays the whistle and speaks the
     * next exercise if those settings allow, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Verificar el valor de la preferencia antes de reproducir el sonido
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el sonido de fin de tiempo
            SoundPool.playWhistle(getApplicationContext());
        }
        // Verificar el valor de la preferencia antes de convertir en voz
        if (sharedPref.getBoolean("voz", true)) {
            final String exPause = getResources().getString(R.string.pausa);
            final String next = ejercicioNext;
            ttsManager.initQueue(exPause+next);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Inner class, so its handlers can set isCanceled and call finish on the enclosing activity;
     * all the work happens in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // Custom Dialog
            final Dialog dialog = new Dialog(context);
            // The title bar must be removed before setContentView, and the transparent background
            // lets the layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled so that no tick or later onStop resumes the count, returns to
            // the level's class list and finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    Intent intent = new Intent(
                            getApplicationContext(),
                            Clase4ActivityNivel_3.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            // Close and continue only dismiss the dialog; the count stays paused until the
            // screen's continue button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Loads a banner request with a registered test device; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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


    /**
     * The banner is found in onCreate even when it is hidden, so these guards only matter if the
     * lookup returned null; the banner's resume, pause and destroy follow the activity's own
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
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
