/*
 * Runs a rest countdown before the next exercise in a workout sequence. It shows the upcoming
 * exercise's title and animated GIF, counts 60 seconds down on a text view and a reversed progress
 * bar, then whistles and/or speaks the exercise name according to stored settings and opens the
 * next exercise screen. Two flags, isPaused and isCanceled, are shared by the buttons, the
 * lifecycle callbacks and the timer. Buttons only set these flags, and the running timer cancels
 * itself at its next tick. Resuming builds a fresh timer from timeRemaining, and a purchase flag
 * in a private preferences file decides whether the bottom ad banner is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private TextView textView;
    /**
     * Rest length in seconds. Besides setting the timer length, it is the divisor in the progress
     * formula of both timers, so it must stay nonzero.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set by every control that interrupts the rest. A timer tick that finds it true cancels that
     * timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity, so any tick still pending stops the
     * timer and onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the screen. The continuar handler
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart can restart it. A rest the
     * user paused stays paused after the app comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    // Ejercicios
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //-----------------------------------Compras guardar datos en memoria aquí-------
    public static final String PREF_FILE = "MyPrfDB";

    //this is the public method, it return boolean value from the preference of key:id
    public boolean getSubscribeItemValueFromPref(String id){
        SharedPreferences settings = getPreferenceObject();
        // Returns false for any key never written, so a fresh install counts as not subscribed.
        return settings.getBoolean(id, false);
    }
    //This is the public method , when called saves boolean value to preference of key:id, value:item
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context is used so the file is the
        // same one for every activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //-----------------------------------Compras guardar datos en memoria aquí------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, and the layout below is shared with other exercise screens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Definir EJERCICIOS aquí
        ejercicio0Name = getResources().getString(R.string.man_m3_21);

        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Asset file name, read into the GIF view below and also passed to the detail screen
        // together with the video id.
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        //--------------------------Distribuye Ejercicios------------------------------------------

        TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array before the view gets it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Imagen Ejercicio arriba
        ImageView ejer = findViewById(R.id.ejer16);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_b_09); // Definir BACKGROUND Image por entreno


        //---BOTÓN INFO QUE MANDA A DETALLES------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //----------------------CARGAR LA INFO EN OTRA ACTIVIDAD---------------------CARGAR LA INFO EN OTRA ACTIVIDAD
        LinearLayout boton = findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Aquí detienes la animación
                gifImageView.stopAnimation();
                // Besides stopping the timer at its next tick, this keeps onStop from arming
                // resumeOnStart. Returning from the detail screen therefore leaves the rest paused
                // until continuar is pressed.
                isPaused = true;

                //Esto es para llevar datos a otra actividad
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true. Otherwise setUpBottomBanner requests
        // an ad.
        Boolean s = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (s){
            //Se deshabilitan banners porque es suscriptor
            mBottomBanner.setVisibility(View.GONE);
            Boolean ss = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(ss){
                // Se deshabilitan banners porque es suscriptor
                mBottomBanner.setVisibility(View.GONE);

                Boolean sss = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(sss){
                    // Se deshabilitan banners porque es suscriptor
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else{

            setUpBottomBanner();
        }

        TextView info = findViewById(R.id.textPausa);
        info.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length of 60 seconds, so the timer below runs 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar visibly drains from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts so onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        long milisegundos = (long) duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Aquí detienes la animación
                gifImageView.stopAnimation();
                isPaused = true;
                //Así invocas al cuadro de diálogo solamente
                DialogInfoClase9Entreno3 dialogInfoClase9Entreno3 = new DialogInfoClase9Entreno3(Pause_16.this);
            }
        });

        // First countdown over the full rest, built with an interval argument of 100. It is
        // replaced, never reused, when the user resumes.
        countDownTimer = new CountDownTimer(milisegundos, 100){

            @Override
            public void onTick(long millisUntilFinished){

                // Pausing never cancels the timer directly; the first tick after a flag is set
                // cancels it here and skips the screen update.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 59999 ms shows "59" and the text
                    // reads 0 during the last second.
                    textView.setText(""+String.valueOf(millisUntilFinished/1000));

                    // Progress runs from 100 down to 0 as a percentage of the full rest. With
                    // duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    // Only ticks that update the screen record the time, so a paused rest resumes
                    // from the last displayed moment.
                    timeRemaining = millisUntilFinished;
                }else {
                    // Si el temporizador está en pausa o cancelado, cancela el CountDownTimer
                    cancel();
                }
            }

            @Override
            public void onFinish(){

                // Both sound settings default to true when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String theText = ejercicioName;
                    ttsManager.initQueue(theText);
                }

                progressBar.setProgress(0);

                // The next screen opens with no transition animation.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next exercise does not return to this rest.
                finishAffinity();
            }
        }.start();


        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor, and the flag makes the
                // countdown stop while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
                //Aquí detienes la animación
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Aquí detienes la animación
                gifImageView.stopAnimation();
                // Sharing pauses the rest, and onStop will not arm a resume because the flag is
                // already set.
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the localized "continue" phrase when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    String descansoAt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descansoAt);
                }

                //Aquí continuas la animación
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot the time left before touching the old timer.
                long s = timeRemaining;
                // Cancels the previous timer before replacing it. A timer that had not yet reached
                // a tick after the flags were cleared would otherwise keep running alongside the
                // new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same formula against the full duration, so the bar continues where it
                // stopped. For example, 30000 ms left gives 50 again, not 100.
                countDownTimer = new CountDownTimer(s, 100){

                    @Override
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(""+String.valueOf(millisUntilFinished/1000));

                            // The divisor stays duration*10 and not the shortened length, which
                            // keeps the percentage relative to the whole 60-second rest.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            // Si el temporizador está en pausa o cancelado, cancela el CountDownTimer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish(){
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String theText = ejercicioName;
                            ttsManager.initQueue(theText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Aquí detienes la animación
                gifImageView.stopAnimation();
                // The current timer keeps its last timeRemaining and stops at its next tick.
                // Pressing continuar restarts it from that value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String descansoAt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descansoAt);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so any pending tick cancels the timer and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise of the previous screen, not the one this rest leads
                    // to.
                    final String theText = ejercicio0Name;
                    ttsManager.initQueue(theText);
                }

                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, only this activity is finished, keeping the rest of the
                // task's back stack.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String theText = ejercicioName;
                    ttsManager.initQueue(theText);
                }

                // Skipping ahead opens the same screen the countdown's end opens, but without the
                // whistle.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

//-----------------------------------GIF Start Y Stop Animación---------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which clears both flags and rebuilds the timer from
            // timeRemaining. It also speaks the "continue" phrase when voice prompts are on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A rest already paused or
        // left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here rather than at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
//--------------------------------Método correcto para el BACK-----------------------------------
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. The dialog's exit button
        // is the way out, and the rest stays paused until continuar.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_16.this);
        //Aquí detienes la animación
        gifImageView.stopAnimation();
        isPaused = true;

    }

//----------------------- MÉTODOS DE BANNER--------------------------------

    private void setUpBottomBanner(){
        //deviceID is device id for testing
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad request is built with a registered test device id before loading.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    //--------- Métodos para cargar los banner -------------------------------------------------
    @Override
    public void onResume(){
        super.onResume();
        // Null-guarded because the banner field is only assigned in onCreate. The banner is
        // resumed, paused and destroyed together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

//-----------------------------------------------------------------------------------------
    
    private class DialogCerrarRutina {
        /**
         * The whole dialog is built, wired and shown from the constructor, and callers do not keep
         * the instance.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog =  new Dialog(context);
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Cancelable, so back or an outside tap dismisses it like the close button, leaving
            // the rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //aquí colocas el nombre del XML

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused; the countdown restarts only through
                    // continuar.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the rest as left so no tick or onStop resumes the countdown. Then this
                    // activity finishes and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same as the close button: the dialog goes away but the rest stays paused
                    // until continuar is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
