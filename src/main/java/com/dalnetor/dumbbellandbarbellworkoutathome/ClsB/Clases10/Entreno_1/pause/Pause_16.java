/*
 * Shows a 60-second rest screen before the next exercise, with the upcoming exercise's title, its
 * looping GIF, and a reversed progress bar and seconds text that a countdown timer drives. Pausing
 * works through the shared isPaused and isCanceled flags. Each control that interrupts the screen
 * sets them, the running timer cancels itself on its next tick, and timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. When a countdown ends it
 * can whistle and speak the exercise name, then it opens MainActivity16 and clears the task's
 * stack; the left and right arrows jump straight to MainActivity15 or MainActivity16 instead.
 * onStop and onStart work as a pair: they freeze a running timer while the screen is hidden and
 * resume it later by simulating a tap on continue.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Name of the private preferences store that holds the subscription flags; the whistle and
     * voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Rest length in seconds, also used as the base of the progress divisor, so it must be nonzero
     * before the timer ticks.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by every control that interrupts the countdown; a running timer sees it on its next tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left through an arrow or the exit dialog; besides stopping ticks, it
     * keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by onTick while running, so a resumed countdown starts from the
     * last value shown before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so onStart resumes those countdowns
     * and not ones the user paused on purpose.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Opens the PREF_FILE store in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for keys never saved, so a device with no stored flags counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //region cargar Ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m3_4);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Asset file name, opened from the assets folder below and also passed to the detail
        // screen.
        ejercicioGif = ("barra_m3_17.gif");
        ejercicioVideo = ("Ty7tQLXEha4");
        //endregion

        //region Cargar textos
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //endregion

        //region cargar GIF en bytes
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory because the view takes raw bytes; an
            // IOException is swallowed, so the screen still opens without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //endregion

        //region Iconos
        ImageView icono17 = findViewById(R.id.ejer16);
        icono17.setImageResource(R.drawable.ic_ejercicios);
        icono17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageIcono = findViewById(R.id.image);
        imageIcono.setImageResource(R.drawable.clases_b_15);

        //endregion

        //region Linear info

        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before leaving means onStop sees a paused timer and queues no
                // auto-resume, so on return the countdown stays frozen until continue is tapped.
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        //endregion

        //region Ads
        // Create the Adview and allocate to the object
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the bi-yearly and yearly flags
        // are read only inside that branch and set the same GONE state, so with monthly false the
        // ad loads whatever the other two flags hold.
        boolean isMonthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlyPurchased) {
            mBottomBanner.setVisibility(View.GONE);//Ocultar el Ad Banners
            boolean isBiYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlyPurchased) {
                mBottomBanner.setVisibility(View.GONE);//Ocultar el Ad Banners
                boolean isYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlyPurchased) {
                    mBottomBanner.setVisibility(View.GONE);//Ocultar el Ad Banners
                }
            }
        } else {
            setUpBottomBanner();
        }
        //endregion

        //region cargar el cronometro

        //region TextView pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed constant gives 60 seconds, so the first timer runs 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Text-to-speech is set up before the timer starts so that the finish handler and the
        // buttons can queue speech.
        ttsManager.init(this);


        int time_ini_millis = duration * 1000; //Tiempo inicial multiplicado x mil para tener los milisegundos

        //endregion

        //region Boton info clase

        ImageView ClsInfo = findViewById(R.id.buttonInfoClases);
        ClsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from finishing and navigating away while the
                // class info is open.
                isPaused=true;
                DialogInfoClase15 dialogInfoClase15 = new DialogInfoClase15(Pause_16.this);

            }
        });
        //endregion

        //region cronometro
        countDownTimer = new CountDownTimer(time_ini_millis, 100) {
            @Override
            public void onTick(long l) {

                // Ticks come every 100 ms; once the screen is paused or canceled, the timer
                // cancels itself here instead of updating, which leaves timeRemaining at the last
                // shown value.
                if(isPaused == false && isCanceled == false) {
                    // Integer division truncates, so 59999 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is the remaining milliseconds divided by duration*10, which gives
                    // the percent left: with duration 60 the divisor is 600, so 60000 gives 100,
                    // 30000 gives 50, and the value falls to 0.
                    long progreso = (l / (duration * 10));
                    progressBar.setProgress((int) progreso);
                    timeRemaining = l; //cambia le valor cada 100ms
                }
                else
                {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice both default to on when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Text1 = ejercicioName;
                    ttsManager.initQueue(Text1);
                }
                progressBar.setProgress(0);

                // Si llegó a finalizar entonces que vaya directamente
                // al siguiente entrenamiento
                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0); //0 für kein animation
                // finishAffinity closes this screen and the activities below it in the task, so
                // going back from the exercise does not return here.
                finishAffinity();

            }
        }.start();
        //endregion

        //region Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor; the timer is paused
                // alongside so it cannot finish underneath.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //endregion
        //region Compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before the share chooser covers the screen; the countdown resumes only
                // through continue.
                isPaused=true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });
        //endregion
        //region Botón continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String Text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text1);
                }

                //region cargar GIF de nuevo
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused=false;
                isCanceled=false;
                //endregion

                // Reanudar la cuenta atrás con el tiempo restante
                long newmilis = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the previous timer so only the new one drives the text and the bar;
                    // repeated taps restart from the latest timeRemaining.
                    countDownTimer.cancel();
                }
                // The replacement timer lasts timeRemaining, but progress still divides by
                // duration*10, so a resume at 30000 ms continues the bar from 50 rather than
                // refilling it.
                countDownTimer = new CountDownTimer(newmilis, 100) { //new countdown
                    @Override
                    public void onTick(long g) {
                        if(isPaused == false && isCanceled == false) {
                            textView.setText(String.valueOf(g / 1000));
                            long milprog = (g / (duration * 10));
                            progressBar.setProgress((int) milprog);
                            timeRemaining=g;
                        }
                        else
                        {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Same end-of-rest sequence as the first timer: optional whistle and
                        // speech, an empty bar, then MainActivity16 with the task cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Text1 = ejercicioName;
                            ttsManager.initQueue(Text1);
                        }

                        progressBar.setProgress(0);

                        // Si llegó a finalizar entonces que vaya directamente al siguiente ejercicio
                        Intent i = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(i);
                        overridePendingTransition(0, 0); //0 für kein animation
                        finishAffinity();

                    }

                }.start();

            }
        });
        //endregion
        //region Botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses without canceling, so continue can still resume, and onStop will not
                // queue an automatic resume.
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String Text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text1);
                }
            }
        });
        //endregion
        //region Botón atrás
        ImageView btnleft;
        btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and leaves
                // resumeOnStart false when onStop runs.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose name was loaded at the top of
                    // onCreate.
                    String Text1 = ejercicio0Name;
                    ttsManager.initQueue(Text1);
                }

                // Volver al ejercicio anterior
                Intent i = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0); //0 für kein animation
                // A plain finish here, unlike the finishAffinity at timer end, leaves the earlier
                // activities in the task.
                finish();

            }
        });
        //endregion
        //region Botón siguiente
        ImageView btnRight;
        btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping the rest uses the same flag handling as the back arrow, then opens the
                // next exercise at once without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Text1 = ejercicioName;
                    ttsManager.initQueue(Text1);
                }

                // Ir directamente al siguiente ejercicio
                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0); //0 für kein animation
                finish();

            }
        });
        //endregion

    }

    //region Reproducir GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including the first start right
        // after onCreate, when resumeOnStart is still false.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a continue tap, which reuses its flag reset, timer restart and
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and flagged for resume; one the user already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The field holds the latest timer, since continue replaces it with each new one.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion

    //region Onbackpress
    @Override
    public void onBackPressed() {

        // Back never finishes the activity directly; it pauses the countdown and asks through the
        // exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //endregion

    //region Cuadro de diálogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit dialog entirely in the constructor, so creating an
         * instance is all a caller does; the exit button sets the outer activity's isCanceled.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside dismisses the dialog just like the close and continue buttons, and in
            // each case the countdown stays paused.
            dialog.setCancelable(true);//poner en false si no quiero que se cierre al tocar fuera del cuadro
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

                    // Marking the screen canceled stops the paused timer for good before this
                    // activity finishes and the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not resume the timer; the user must still tap the screen's
                    // continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    //endregion

    //region Anuncios
    private void setUpBottomBanner() {
        // Add the adView Request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the request into the banner
        mBottomBanner.loadAd(adRequest);
        // Add an ad listener to view events
        mBottomBanner.setAdListener(new AdListener() {


            // Code to be executed when an ad finishes loading.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {


            }


        });
    }
    //endregion

    //region Métodos de anuncios
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses, resumes and is destroyed in step
        // with the activity; the null check guards a missing view.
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
    //endregion



}
