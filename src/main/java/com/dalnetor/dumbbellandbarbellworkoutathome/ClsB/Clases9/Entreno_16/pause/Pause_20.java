/*
 * Shows the rest countdown before exercise 20 of this workout. It loads the exercise's title,
 * description, GIF and video id, then runs a 60-second timer that updates a text view and a
 * progress bar. When the timer finishes it plays a whistle and/or speaks the exercise name, then
 * opens MainActivity20. Pausing is cooperative: buttons, the back key and onStop only set isPaused
 * or isCanceled, and the timer's next tick cancels itself, leaving timeRemaining as the resume
 * point. The continue button, also triggered from onStart after a stop, starts a fresh timer from
 * that value.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Created in onCreate and used to speak exercise names and the pause/continue prompts whenever
     * the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It is also the divisor for progress: milliseconds/(duration*10)
     * gives 100 at the full 60000 ms and 0 at the end.
     */
    private int duration;

    // The progress bar
    private ProgressBar progressBar;
    /**
     * Read on every tick; setting it true makes the running timer cancel itself on its next tick,
     * within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by back, next or the exit dialog. Like isPaused it stops the timer, and it
     * also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so that onStart resumes it by clicking
     * the continue button.
     */
    private boolean resumeOnStart = false;

    private TextView textView;

    // Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the back button and ejercicioName by finish and next; the last
     * three are passed to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    //Shared Preference
    public static final String PREF_FILE = "MyPrfDB";

    //getting an object of shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; subscription flags live in this file, separate from the default
        // preferences read for sound and voice.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //getting editor element to save values in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences shared = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return shared.edit();
    }

    // we will get preference value by providing a key
    public boolean getSubscribeItemValueFromPref(String keyFlag) {

        // Returns false when the key has never been stored, so a missing subscription flag counts
        // as not subscribed.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    // we will set preference value by providing a key
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so rotation does not recreate the activity and restart the timer from
        // 60.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name=getResources().getString(R.string.barra_m6_10);
        ejercicioName=getResources().getString(R.string.barra_m6_10);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif="barra_m6_10.gif";
        ejercicioVideo="2UcTzFrPGJ0";

        //titulo ejercicio
        TextView title = (TextView) findViewById(R.id.titulo);

        title.setText(ejercicioName);


        //imagen
        gifImageView= (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array; if the file cannot be opened, the
        // exception is swallowed and the view shows no animation.
        try {
            InputStream inputStream= getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        //pausa imagen
        ImageView buttonPausa=(ImageView)findViewById(R.id.ejer20);
        buttonPausa.setImageResource(R.drawable.ic_ejercicios);
        buttonPausa.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen ejercicio
        ImageView imagenClase=(ImageView)findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_09);



        final String title2=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String vedeo=ejercicioVideo;
        //cuadro de información
        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the rest from running out
                // meanwhile. Because isPaused is already true, onStop will not schedule a resume,
                // so the user must tap continue.
                isPaused=true;
                Intent detail=new Intent(Pause_20.this, DetailActCls.class);
                detail.putExtra("titulo",title2);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",vedeo);
                startActivity(detail);
            }
        });

        //suscription
        mBottomBanner=findViewById(R.id.av_bottom_banner);

        // If any one of the three subscription flags is true, the banner is hidden; otherwise an
        // ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();

        }

        //Textview Pausa
        TextView pausa=(TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);


        // Preferencias de sonido ("pito") y voz ("voz")
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds.
        duration = Integer.parseInt("60");

        //Pausa tiempo
        // Link the progress bar to this activity and rotate it by 180 degrees
        // so that its tip is upwards.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill appears from the opposite side as it drains.
        progressBar.setRotation(180);
        // link the TextView to this activity
        textView = (TextView) findViewById(R.id.timer);
        //voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the initial timer.
        final long milliseconds = duration * 1000;

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno4(Pause_20.this);
            }
        });


        // Timer Tiempo

        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisecondsRemaining) {
                // Cancelling from inside the tick is how a pause or cancel actually stops this
                // timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Changes the text in the TextView using millisecondsRemaining
                    textView.setText(String.valueOf(millisecondsRemaining/1000));
                    // Fills the progressBar with the percentage of time remaining
                    int progress = (int) (millisecondsRemaining /(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisecondsRemaining;
                }

            }



            // Runs only if no tick saw isPaused or isCanceled, i.e. the full rest elapsed.
            public void onFinish() {
                // The whistle is played when this first timer finishes, and also when the resumed
                // timer below does.
                if(sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}
                if(sharedPref.getBoolean("voz",true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);}
                progressBar.setProgress(0);
                Intent levantarEjercicio20= new Intent(Pause_20.this, MainActivity20.class);
                startActivity(levantarEjercicio20);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, leaving the
                // next exercise screen as the remaining one.
                finishAffinity();
            }
        }.start();

        //Cerrar Rutina
        ImageView buttonClose= (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue and close buttons only dismiss it, so the timer stays
                // paused until the on-screen continue button is tapped.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused=true;


            }
        });



        // Compartir la app


        ImageView buttonShare=(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opens a chooser to share a plain-text link to the app.
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));

            }
        });


        ImageView buttonContinuar=(ImageView)findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces resumption by voice before restarting the timer.
                if(sharedPref.getBoolean("voz",true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot taken before the new timer starts, since its ticks overwrite the field.
                long timeRemaining=Pause_20.this.timeRemaining;


                // Cancelling the old timer prevents two timers ticking together when continue is
                // tapped while one is still running, because isPaused was just reset to false.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the first timer, writing back to the outer field
                    // explicitly because the local snapshot shadows it.
                    public void onTick(long millisecondsRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Changes the text in the TextView using millisecondsRemaining
                            textView.setText(String.valueOf(millisecondsRemaining/1000));
                            // Fills the progressBar with the percentage of time remaining
                            int progress = (int) (millisecondsRemaining /(duration*10));
                            progressBar.setProgress(progress);

                            Pause_20.this.timeRemaining=millisecondsRemaining;
                        }



                    }

                    // Same ending as the first timer: optional whistle and spoken name, then
                    // exercise 20 opens with no animation.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){SoundPool.playWhistle(getApplicationContext());}
                        if(sharedPref.getBoolean("voz",true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }
                        progressBar.setProgress(0);
                        Intent levantarEjercicio20= new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(levantarEjercicio20);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //pause button

        ImageView pause=(ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag; the timer stops itself on its next tick and timeRemaining
                // keeps the last value.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        // Listener para el botón atrás
        ImageView atras=(ImageView)findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops and onStop does not schedule a resume
                // after this screen goes away.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz",true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                // Goes back to exercise 19 without the transition animation; unlike finishing the
                // rest, only this activity is finished.
                Intent levantarEjercicio19= new Intent(Pause_20.this, MainActivity19.class);
                startActivity(levantarEjercicio19);
                overridePendingTransition( 0,0);
                finish();

            }
        });

        // Listener para el botón siguiente
        ImageView siguiente=(ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skips the remaining rest and opens exercise 20 immediately, speaking its name if
                // voice is enabled.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz",true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent levantarEjercicio20= new Intent(Pause_20.this, MainActivity20.class);
                startActivity(levantarEjercicio20);
                overridePendingTransition( 0,0);
                finish();

            }
        });


    }//FIN OnCreate

    @Override
    protected void onStart(){
        super.onStart();
        // The animation is restarted every time the activity becomes visible, since onStop always
        // stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue logic, including its spoken prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }



    protected void onStop(){
        super.onStop();
        // Only a running timer is auto-paused; a timer the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks may not arrive while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    //Back.pressed
    @Override
    public void onBackPressed(){

        // The back key opens the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }





    //Bottom
    private void setUpBottomBanner(){
        // Builds the banner request and loads it; the listener callbacks do nothing.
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
        // The banner is paused, resumed and destroyed together with the activity.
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



    //Dialog Cerrar Rutina


    private class DialogCerrarRutina{
        /**
         * Builds and shows the exit dialog at once; creating an instance is all callers do.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog =new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a back press or outside tap dismisses it and leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView  buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir=(Button)dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar=(Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume; the activity finishes and
                    // the routine screen Clase9ActivityEntreno16 opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown does not restart here.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


}
