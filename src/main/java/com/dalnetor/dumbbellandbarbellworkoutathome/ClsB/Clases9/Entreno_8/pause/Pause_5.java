/*
 * Runs a 60-second rest countdown before one exercise, showing its title, an animated GIF read
 * from assets, a seconds counter and a progress bar, then opens MainActivity5 when time runs out.
 * A single CountDownTimer drives the screen, and every button shares the isPaused and isCanceled
 * flags with it. A tick that sees either flag set cancels its own timer instead of updating the
 * views. Continue builds a fresh timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause a running countdown while hidden and resume it on return. An ad banner
 * loads only when none of three subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown. The running timer reads it on its next
     * tick and stops itself, so a pause takes effect within one 100 ms interval rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the screen is leaving. It has the same effect on
     * ticks as isPaused, and Continue clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set, and Continue
     * restarts from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when the left arrow leads back to MainActivity4. In onCreate it is loaded from the
     * same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Revisar Suscripcion

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the PREF_FILE store in private mode (0) through the application context, so any
     * activity using the same name reads the same values.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a device with no stored subscription shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the write is attempted.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    private AdView mBottomBanner;

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps a device rotation from recreating the activity, which would run
        // onCreate again and start a new full countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //NOMBRES
        ejercicio0Name = getResources().getString(R.string.man_m7_34);

        // The title, description, GIF asset and video id all describe the exercise that is
        // announced by voice when the countdown ends, and they are handed to the detail screen
        // from the info row.
        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        //Gif

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView. If the asset cannot be opened,
            // the exception is caught and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //colorea boton
        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills its visible pixels with the red colour.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);




        //Info_Class
        final String titulo = ejercicioName;
        // Copied into final locals so the anonymous click listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {gifImageView.stopAnimation();
                // Only the flag is set, so the countdown stops on its next tick. Because isPaused
                // is already true when the detail screen covers this one, onStop will not schedule
                // an automatic resume, and the user must press Continue on return.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


//BANNER

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Compruebe si la aplicación está suscrita o no. obtener valor de Sharedpreference

        boolean isSubMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The flags are checked in turn, and any one being true hides the banner. The ad is loaded
        // only when all three are false.
        if (isSubMonthly) { //if user is monthly subs user then hide ad banner
            //hide the banner
            mBottomBanner.setVisibility(View.GONE);

        }else{

            boolean isSubBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (isSubBiYearly) { //if user is Bi-Yearly subs user then hide ad banner
                //hide the banner
                mBottomBanner.setVisibility(View.GONE);

            }else{

                boolean isSubYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (isSubYearly) { //if user is Yearly subs user then hide ad banner
                    //hide the banner
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    //if user is not the subs user then set the ad listener.
                    setUpBottomBanner();
                }
            }
        }



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.preparate);

        // Holds the "pito" key read before playing the whistle and the "voz" key read before
        // speaking. Both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, which is also the base of the progress-bar divisor below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so a shrinking progress value drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created once here so the timers' onFinish and the button handlers can queue speech
        // through the same manager.
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms. The product is computed in int before widening to long, which is
        // ample for 60.
        long numero = duration * 1000;



        //AYUDA
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets the flag before opening the help dialog, so the countdown stops on its next
                // tick.
                isPaused = true;
                new DialogInfoClase9Entreno8(Pause_5.this);
            }
        });



        // Ticks every 100 ms over 60000 ms.
        countDownTimer = new CountDownTimer(numero, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    // Integer division floors the seconds, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 600, which maps 60000 ms to 100 and 30000 ms
                    // to 50, so progress falls linearly from 100 toward 0.
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
                    // Saved only while running, so Continue can rebuild a timer for exactly the
                    // remaining time.
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Stopping the timer here means each control only needs to set a flag.
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {


                // Both sounds count as on when the user never changed the setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);


                // INICIA LA NUEVA ACTIVIDAD
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity5 does not return to this rest screen or earlier ones.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // used further.
                DialogCerrarRutina dcr = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        //PlayStoreLink
        final String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";



        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown from expiring while the
                // share target is in front.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }

                // The GIF restarts with the countdown, which a pause stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored value. After a pause at 42300 ms, the new timer
                // runs 42300 ms and the counter resumes at 42.
                long numero2=timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer so two timers never tick at once against the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(numero2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 60, so the scale matches the first timer even
                            // though this one runs for less time.
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {



                        //Audio

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre2 = ejercicioName;
                            ttsManager.initQueue(nombre2);
                        }
                        progressBar.setProgress(0);

                        // INICIA LA NUEVA ACTIVIDAD

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        // This ends the same way as the first timer: the whistle, the voice, zero
                        // progress, then MainActivity5 with no transition and the task's lower
                        // activities closed.
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stopping the GIF and setting the flag is all a pause does; the spoken pause text
                // plays only when voice is on.
                isPaused = true;


             //pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of updating views while this screen closes.
                isCanceled = true;

                //boton atras
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre0 = ejercicio0Name;
                    ttsManager.initQueue(nombre0);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity, so
                // activities beneath stay in the stack.
                finish();
            }
        });


        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //boton siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre2 = ejercicioName;
                    ttsManager.initQueue(nombre2);
                }

                // The right arrow skips the rest at once, opening the same MainActivity5 the
                // countdown would.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the user had paused. Only
        // the countdown keeps the paused state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Continue handler, so the same code rebuilds the timer from
            // timeRemaining and speaks the resume text if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resumption. If the user already
        // paused, it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here at once instead of on its next tick, so it cannot finish
            // and launch the next screen while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back shows the exit dialog instead of closing the screen. super.onBackPressed is never
        // called, so back alone never leaves this screen.
        DialogCerrarRutina dcr = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the close-routine dialog entirely in its constructor, and its buttons
     * change this activity's state directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so tapping outside it or pressing back dismisses it and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before finishing, so no later tick updates the
                    // views.
                    isCanceled = true;

                    finish();
                    // Opens Clase9ActivityEntreno8 after finish(), which closes only this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
                }
            });
            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the activity's
                    // Continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }




    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad for the banner
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

        // Guards against a null banner view. The banner is resumed, paused and destroyed with the
        // activity even when it is hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
