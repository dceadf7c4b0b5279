/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, a GIF read from the
 * app assets, a seconds label and a progress bar, and speaks cues through TTSManager when the
 * "voz" setting is on. A CountDownTimer started in onCreate ticks every 100 ms. The shared flags
 * isPaused and isCanceled make the running timer cancel itself on its next tick, and timeRemaining
 * keeps the last remaining time so the resume button can start a new timer from that point. The
 * arrows and the end of the countdown open Pause_12 or Pause_13 and finish this activity, while
 * onStop and onStart suspend and restart a countdown that was running. A banner ad is requested
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags keyed by SKU id. It is
     * separate from the default preferences in sharedPref, which hold the voice and whistle
     * settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A SKU that was never stored reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(skuId, false);
    }

    public void saveSubscribeItemValueToPref(
            String skuId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(skuId, value);
        // commit() writes synchronously on the calling thread and returns only after the write
        // finishes, unlike apply().
        editor.commit();
    }

    /**
     * These views are stored in fields because the timer callbacks and the lifecycle methods
     * update them after onCreate returns.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds. It sets the first timer's length and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * When true, the next tick of whichever timer is running cancels that timer. Pause, info,
     * close, share and back set it, and so does onStop.
     */
    private boolean isPaused = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set when the screen is being left, so neither a tick nor onStop treats the countdown as
     * resumable.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. The resume button builds its new timer from this
     * value, and it stays 0 until the first tick.
     */
    private long timeRemaining= 0 ;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Identifier passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        
        ejercicioName = this.getResources().getString(R.string.man_m1_20);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";
        // Name of the following exercise, spoken when the right arrow is pressed or the countdown
        // ends.
        ejercicioNext = this.getResources().getString(R.string.man_m8_1);
        

        ImageView wallpaper = findViewById(R.id.image);

        wallpaper.setImageResource(R.drawable.clases_b_09);

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
           // If the asset cannot be read, the IOException is caught with no action and the GIF
           // view simply shows no animation. The rest of the screen still sets up.
           InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
      } catch (IOException ex) {
          }

        //////// Menejando el Botón Info/////////////////////////
        //Init Variables

        String titulo = ejercicioName ;
        // Like titulo, these locals are effectively final, which lets the anonymous info listener
        // below capture them.
        String desc = ejercicioDesc ;
        String gif = ejercicioGif ;
        String video = ejercicioVideo;



        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);

        // Opens the detail screen with the exercise values under the keys titulo, desc, gif and
        // video. Because isPaused is already true when onStop runs, the countdown is not marked
        // for resume and stays paused until the resume button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                //Intent
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class );
                //pass Variable to next Intent
                intent.putExtra("titulo", titulo);//from -> to
                intent.putExtra("desc", desc);//from -> to
                intent.putExtra("gif", gif);//from -> to
                intent.putExtra("video", video);//from -> to

                startActivity(intent);

            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is 35 seconds. duration * 10 is the number of milliseconds per progress point,
        // 350 here, so progress runs from 100 at 35000 ms down to 0.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;



                new DialogInfoClase9Entreno5(MainActivity12.this);
            }
        });

        //////////////////////// Inicio banners bottom /////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner. Otherwise an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            defineBottomBannerForTesting();
        }


        ////////////////////////////continuar////////////////////////////////////////////////////
        final ImageView buttonResume = findViewById(R.id.continuar);
        // Resume starts a fresh timer from timeRemaining. For example, pausing with 12400 ms left
        // shows 12 and the new timer counts from 12400 ms. Any existing timer is cancelled first,
        // so two timers never update the same views.
        buttonResume.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // intervalo al que será llamado onTick
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every tick, so a pause takes effect within one
                        // 100 ms interval, and this timer instance cancels itself.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Integer division: 21000 ms left gives 21000 / 350 = 60.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = (millisUntilFinished);
                        }
                        else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" counts as on when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String entradaEs = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entradaEs);
                }
            }
        });

        ///////////////////////////pausa////////////////////////////////////////////////////////
        final ImageView buttonPause = findViewById(R.id.pausa);
        // Pause only sets the flag and speaks the cue. The timer cancels itself on its next tick,
        // and timeRemaining already holds the value from the previous tick for resume to use.
        buttonPause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Settings  Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String entradaEs = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(entradaEs);

                }
                isPaused = true;
            }
        });

        // Setting both flags stops the running timer at its next tick and keeps onStop from
        // marking it for resume. The pause cue is spoken with the current exercise name, then
        // Pause_12 opens with no transition animation and this screen finishes.
        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //Settings  Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String entradaEs = getResources().getString(R.string.pausa);
                    String temp = ejercicioName;
                    ttsManager.initQueue(entradaEs + temp);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Same steps as the left arrow, but it announces the next exercise and opens Pause_13,
        // which is the same screen the countdown end opens.
        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //Settings  Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String entradaEs = getResources().getString(R.string.pausa);
                    String temp = ejercicioNext;
                    ttsManager.initQueue(entradaEs + temp);

                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////// Cerrar la Actividad con diálogo//////////////////////////////////////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close shows the confirm dialog and pauses. If the user chooses to continue, the
        // countdown stays paused until the resume button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


       //////////////// Manejando el Botón Compartir ///////////////////////////////////////////////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Share sends a plain-text message through the system chooser and also pauses the
        // countdown.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ////////////// PROGRESS BAR////////////////////////////////////////////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it empties toward the opposite side as the
        // remaining time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The manager must exist before any listener or timer callback calls initQueue. Those
        // callbacks can only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is cast to long before the multiply, so 35 * 1000 gives 35000 ms.
        long millisInFuture = (long) duration * 1000; // tiempo total en milisegundos
        long countDownInterval = 100; // intervalo al que será llamado onTick

        // The first countdown starts as soon as the screen is created. Its tick logic matches the
        // resume button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {

                if (! isPaused && ! isCanceled) {
                    // actualizar TextView con cada tick
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // [millisUntilFinished / 1000] es el tiempo restante en segundos

                    // calcular y actualizar ProgressBar
                   int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }


        }.start();

    }

    ////////////////codigo para bloquear el giff mientras no esté en la actividad////////////////////
    @Override
    protected void onStart() {
        super.onStart();
       // The GIF restarts on every start. If onStop interrupted a running countdown, performClick
       // reuses the resume listener, which starts a new timer from timeRemaining and speaks the
       // resume cue.
       gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running, with neither flag set, is marked for resume. One the
        // user had already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //////////////// Manejando el Botón Regresar o Cerrar la Actividad con diálogo//////////////////
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It shows the same confirm dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Class de Dialog cuando se cierra la actividad con el boton CERRAR o Boton REGRESAR
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, and the instance is not kept. Exit sets
         * isCanceled, opens Clase13ActivityEntreno12 and finishes this screen, while the close
         * icon and continue only dismiss the dialog.
         */
        private DialogCerrarRutina(Context context) {

            //Create and Open Dialog Box
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it just like
            // continue, and the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show, with no title
            // bar above it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Connect ImageViews Open Dialog Box
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //OnClickListeners Open Dialog Box
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // isCanceled is set before leaving so that onStop does not mark the countdown
                    // for resume.
                    Intent activityIntent = new Intent (getApplicationContext(), Clase13ActivityEntreno12.class);
                    startActivity(activityIntent);

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Finish Dialog Box
            dialog.show();

        }

    }


    ///////////////// codigo para hacer al cuenta regresiva que me lleve a la pantalla de pausa,////////
    private void onCountdownFinish() {
        // acciones a realizar cuando la cuenta atrás termine
        progressBar.setProgress(0);

                //Settings  pito
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays when "pito" is true or was never set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Settings  Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // The pause cue is joined with the next exercise's name, as the right arrow
                    // does.
                    String entradaEs = getResources().getString(R.string.pausa);
                    String temp = ejercicioNext;
                    ttsManager.initQueue(entradaEs + temp);

                }


                //Intent
                Intent intent = new Intent(this, Pause_13.class);
                // The end of the countdown leads to Pause_13 with no transition, and finish
                // removes this screen from the back stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
           }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner. The
     * listener is attached after loadAd and its callbacks do nothing.
     */
    private void defineBottomBannerForTesting() {

        // Ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }

            @Override
            public void onAdLoaded() { }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, whether or not an
        // ad was requested. The null checks guard a view lookup that found nothing.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
