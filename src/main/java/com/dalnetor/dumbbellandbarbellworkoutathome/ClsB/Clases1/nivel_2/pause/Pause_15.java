/*
 * Runs a 70-second rest countdown before the next superset exercise. It shows that exercise's
 * title and animated GIF, and a CountDownTimer drives a reversed progress bar and a seconds label.
 * When the countdown ends it can play a whistle and speak the exercise name, then opens
 * MainActivity15 and finishes every activity in the task. Buttons and dialogs pause by setting
 * isPaused or isCanceled; the next tick then cancels the timer. timeRemaining keeps the last
 * ticked value, so the play button can build a new timer from it, and onStop/onStart reuse that
 * path through resumeOnStart. A banner ad loads only when none of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Name of the exercise before this pause, spoken when the left button returns to
     * MainActivity14.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Total pause length in seconds; it sizes the first timer and is the divisor for every
     * progress value, including after a resume.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Interrupt flags checked on each tick: isPaused covers info, share, pause and dialogs, and
     * isCanceled also marks leaving the screen. Either one makes the running timer cancel itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated only on ticks where the timer is running, so it holds the milliseconds left at the
     * moment of the last pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only countdowns that the
     * activity itself stopped.
     */
    private boolean resumeOnStart = false;

    //Device ID
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private file holding the subscription booleans, separate from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * Store setting
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        // commit writes synchronously on the calling thread before returning.
        SharedPreferences.Editor editor =
                getPreferenceEditObject().putBoolean(itemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear la Orientacion Vertical de la Pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait is locked before the layout is inflated, so the screen is not recreated for
        // rotation at runtime.
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // man_m1_1 names the previous exercise and man_m1_4 the upcoming one; both come from
        // string resources so they follow the device language.
        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";


        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

     //EJERCICIO

        //Set gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets into one byte array because GifImageView takes raw bytes
            // rather than a resource id.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ProgressBar - Icono

        //Logo1 cuadro progressBar
        ImageView imageViewSuperSet = (ImageView) findViewById(R.id.ejer15);
        imageViewSuperSet.setImageResource(R.drawable.ic_ejercicios);
        int colorInfo1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape (its alpha) and paints it solid red.
        imageViewSuperSet.setColorFilter(colorInfo1, PorterDuff.Mode.SRC_IN);

        //Logo2 cuadro progressBar
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);


        // Final copies let the anonymous listener below put these values into the detail Intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout linearLayoutInfoSuperSet = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfoSuperSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when this activity stops for the detail screen,
                // onStop does not set resumeOnStart, so coming back leaves the countdown paused
                // until play is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

//AD BANNNER
        // banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Check Subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    // Reached only when the monthly, biyearly and yearly flags are all false; any
                    // one of them hides the banner.
                    setUpBottomBanner();
                }
            }
        }

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

     //TIMER

        //get sharedPrefs and duration
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The literal parses to 70, so the first timer runs for 70 × 1000 = 70000 ms.
        duration = Integer.parseInt("70");

        //Set ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain counterclockwise as the progress value falls.
        progressBar.setRotation(180);//Para que vaya en direccion inversa a las agujas del reloj

        //Set timer
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Text-to-speech is set up before the timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager.init(this);

        // +1000 represents +1 second in CountDownTimer()
        long j = duration * 1000;

        //Botton Información Sección
        ImageView buttonSuperSet = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonSuperSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only the construction is used; the instance is not kept.
                DialogInfoSuperSet cuadroDialogoInfoMusculosTrabajados = new DialogInfoSuperSet(Pause_15.this);

            }
        });

//TIMER - CONTADOR
        //acá el contador comienza para hacer que la cuenta regresiva fluya automáticamente
        countDownTimer = new CountDownTimer(j, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Runs about every 100 ms. The label uses integer division, so 69999 ms shows 69.
                // Progress is millis / (70 × 10), a 0–100 share of the full pause: 70000 → 100 and
                // 35000 → 50.
                if(!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) ((millisUntilFinished / ( duration * 10)));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                }else {

                    // Cancelling from inside the tick stops later ticks and onFinish.
                    // timeRemaining keeps the previous running tick, at most about 100 ms earlier.
                    cancel();

                }



            }

            //cuando acá termina de correr la cuanta regresiva
            @Override
            public void onFinish() {
                // Both sound settings default to true, so whistle and voice are on until a
                // preference turns them off.
                if (sharedPref.getBoolean("pito", true )) {

                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true )) {

                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also finishes the activities below in this task, so the next
                // exercise screen starts with nothing behind it; the left and right buttons use
                // finish() instead.
                finishAffinity();

            }
        };
        countDownTimer.start();

    //CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor. The flags below pause the
                // timer while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

    //COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks the sharing app.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

    //BOTON PLAY
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The spoken resume phrase also plays when onStart replays this click after the
                // activity was stopped.
                if (sharedPref.getBoolean("voz", true )) {

                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);

                }

                gifImageView.startAnimation();

                //Continuar
                isPaused = false;
                isCanceled = false;

                //continúa el contador donde se quedó
                long i = timeRemaining;

                //acá el contador comienza para hacer que la cuenta regresiva fluya automáticamente
                if (countDownTimer != null) {
                    // Cancelling first prevents two timers from ticking together and both firing
                    // onFinish, for example when play is pressed while the countdown is already
                    // running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(i , 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar resumes at the
                            // same fraction it showed before the pause instead of restarting at
                            // 100.
                            int i = (int) ((millisUntilFinished / ( duration * 10)));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;

                        }else {

                            cancel();

                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true )) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        // Same end-of-pause steps as the first timer: optional whistle and voice,
                        // then a jump to MainActivity15 and finishAffinity.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });

    //BOTON PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer cancels on its next tick; only play starts a new one, because onStop
                // will not set resumeOnStart while isPaused is true.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true )) {

                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);

                }
            }
        });

    //ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Pausar Actividad
                isPaused = true;
                // isCanceled stops any running timer on its next tick, so it cannot fire onFinish
                // after the screen has been left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true )) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // timer finishes.
                finish();
            }
        });

    //SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Pausar Actividad
                isPaused = true;
                // Skips the rest of the countdown and goes straight to MainActivity15, announcing
                // that exercise if voice is on.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true )) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch too, so the GIF animates each time the screen becomes visible.
        gifImageView.startAnimation();


        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the play button's listener: it speaks the resume phrase if voice is on and
            // starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Que alerta salga al momento de presionar el boton de back
    @Override
    public void onBackPressed() {

        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // the dialog is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the banner,
     * and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // create an ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // load add
        mBottomBanner.loadAd(adRequest);

        // set add listener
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

        // The banner follows the activity lifecycle: it is paused, resumed and destroyed along
        // with the activity.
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

//////////////////////////////DIALOGOS PERSONALIZADOS///////////////////////////////////////////////////////////////
//Dialogo de Cerrar Rutina
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the confirmation dialog in one step. Close and continue only
         * dismiss it and leave isPaused true, so the countdown waits for play; exit leaves to the
         * level screen.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
            // background shows.
            ColorDrawable backgroundDialog = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(backgroundDialog);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set first so any tick still pending cancels the timer instead
                    // of finishing the pause and opening MainActivity15.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityNivel_2.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }
}
