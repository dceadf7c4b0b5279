/*
 * Runs a 60-second rest countdown for an exercise: it shows the exercise's title and a looping GIF
 * from assets, updates a text timer and a progress bar every 100 ms, then whistles, speaks the
 * exercise name and opens MainActivity7. Two flags, isPaused and isCanceled, are shared by every
 * button, dialog and lifecycle method. Setting either flag makes the running timer cancel itself
 * on its next tick. The continue button resumes by building a new timer from timeRemaining. onStop
 * interrupts a running countdown and sets resumeOnStart, so onStart can replay the continue click,
 * and a bottom ad banner is loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Set by every control that halts the countdown (pause, info, help, close, back, previous,
     * next); only the continue button clears it. While it is true, the next onTick cancels the
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (previous, next, or leaving from the exit
     * dialog). Like isPaused, it makes onTick cancel the timer, and it also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last displayed tick. If the user pauses at 42,300 ms, continue
     * starts a new timer for 42,300 ms.
     */
    private long timeRemaining= 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it by clicking
     * continue once.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it also sets the divisor that turns milliseconds into a progress
     * value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //anuncio
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

                        //**BUY COMPRUEBO LA COMPRA
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Subscription flags live in the private file PREF_FILE, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId ) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor prefeditor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before this method returns.
        prefeditor.putBoolean(itemId, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Text spoken when the user goes back to MainActivity6, instead of the current exercise's
        // name.
        ejercicio0Name= getResources().getString(R.string.man_m7_15);

        ejercicioName= getResources().getString(R.string.barra_m7_7);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m7_7);
        // File name inside the app's assets folder; it is opened below and also passed to the
        // detail screen.
        ejercicioGif= "barra_m7_7.gif";
        ejercicioVideo= "0PuG0p5MXMs";

        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF/ANIMATION
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened
        // or read, the exception is ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //Ejercicios ARRIBA
        ImageView imagenSuperior = findViewById(R.id.ejer7);
        imagenSuperior.setImageResource(R.drawable.ic_ejercicios);
        imagenSuperior.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //FONDO
        ImageView image= findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        //INFORMACION
        final String title= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses without speaking. Because isPaused is already true when the detail screen
                // covers this one, onStop will not set resumeOnStart, so the countdown stays
                // paused until the user taps continue.
                isPaused = true;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


               //BUY
                                //publicidad
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the inner
        // checks run only when it is already true, and they set the same GONE state.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //al iniciar
            setUpBottomBanner();
        }


        TextView textoPausa= findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        //Voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TIEMPO PAUSA
        String temp = "60";
        // 60 seconds, giving 60,000 ms for the first timer.
        duration= Integer.parseInt(temp);

        //TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView= findViewById(R.id.timer);


        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //TEMPORIZADOR
        long durationMillis = (duration*1000);
        //INFORMACION

        final ImageView ayuda= findViewById(R.id.buttonInfoClases);

        ayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown before opening the help dialog; nothing in this handler
                // resumes it.
                new DialogInfoClase9Entreno4(Pause_7.this);
            }
        });



        // Ticks every 100 ms. A pause takes effect when the running timer notices a flag on its
        // next tick and cancels itself, so the display can lag a pause by up to one tick.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                //TEMPORIZADOR
                if (!isPaused&&!isCanceled) {

                    //AVERIGUAR SEGUNDOS LO SENDING
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //AVERIGUAR LA BARRA LO SENDING
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 60,000 ms gives 100, 30,000 ms gives
                    // 50 and the last 599 ms give 0. The seconds text uses integer division, so
                    // 59,999 ms already shows 59.
                    progressBar.setProgress(progress);

                    // Saved only while the countdown is running, so a paused timer leaves the
                    // value continue should resume from.
                    timeRemaining= millisUntilFinished;
                } else {
                    // Every pause and leave path ends here; timeRemaining keeps the last displayed
                    // value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and voice stay on until false is
                // stored under "pito" or "voz".
                if (sharedPref.getBoolean("pito",true)){
                    //activa el pitido
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)){
                    final String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                //NUEVO CIRCULO SIN PROGRESSO
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so going back from MainActivity7 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();


                                //**BOTONES

        //BOTONES

        ImageView close= findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses behind the exit dialog. Its close and continue buttons only dismiss it,
                // so the user must tap the continue button to resume.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share= findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the store page link as plain text through the system chooser.
                String appName= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,appName);
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });

        ImageView continuar= findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz",true)) {
                    //Mensaje voz
                    final String info1= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(info1);
                }

                // Clearing both flags lets the new timer's ticks run. The old timer is cancelled
                // below.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last tick's value. The old timer is cancelled first so two
                // timers never tick at once; this also makes a tap during a running countdown
                // restart it from where it stands.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer; a change to one must be
                // copied to the other.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused&&!isCanceled) {

                            //AVERIGUAR SEGUNDOS LO SENDING
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //AVERIGUAR LA BARRA LO SENDING
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining= millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){
                            //activa el pitido
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_7.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        //NUEVO CIRCULO SIN PROGRESSO
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    //Mensaje voz
                    final String info1= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(info1);
                }
            }
        });

        ImageView left= findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself on its next tick, and
                // onStop, which runs as this activity goes away, does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                //ANTERIOR

                    Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Uses finish rather than finishAffinity, so earlier activities in the task
                    // stay in place.
                    finish();


            }
        });

        ImageView right= findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled= true;

                if (sharedPref.getBoolean("voz",true)) {
                    final String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }


                    // Skips the rest of the pause and opens the same screen the countdown opens at
                    // zero.
                    Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //ACTIVA EN INICIO
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks its voice message when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is interrupted and remembered. A user's own pause
        // stays a pause after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // timeRemaining keeps the last tick's value for the resume in onStart.
            countDownTimer.cancel();
        }
        //APAGA EN SALIDA
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //GIF DETENER

            new  DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;

    }

    private void setUpBottomBanner() {

        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests from the listed device ID are served as test ads.
        builder.addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(builder.build());

        // Both callbacks are empty, so loading and closing an ad trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }


            @Override
            public void onAdLoaded() {

            }

        });


    }
               //ANUNCIO
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume, pause and destroy steps.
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





    /**
     * Inner class so its buttons can set isCanceled and finish the enclosing activity. The
     * constructor builds and shows the dialog, so a caller only needs to create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close and
            // continue buttons do, and the countdown stays paused.
            dialog.setCancelable(true);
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
                    // Marks the screen as left so onStop does not schedule a resume, then returns
                    // to Clase10ActivityEntreno8.
                    isCanceled = true;
                    //MUESTRA HOME
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));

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
