/*
 * Runs a 60-second countdown screen that shows one exercise's title, looping GIF and description,
 * then moves on to MainActivity2 when the count reaches zero. Pause, info, share and close
 * controls set isPaused, and the running timer cancels itself on its next tick while timeRemaining
 * keeps the last value seen. The continue control builds a new timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to stop and restart a count the user had not paused.
 * Subscription flags read from a private preferences file decide whether the banner and the exit
 * interstitial appear, and the "voz" and "pito" settings gate the spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Hosts the whole flow in onCreate: view setup, ad setup, the first timer and every button
 * listener. The lifecycle overrides only pause or resume what onCreate started.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Holds the subscription flags; it is separate from the default preferences that hold the
     * "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Opens PREF_FILE with mode 0, which is MODE_PRIVATE, through the application context.
     */
    private SharedPreferences getPreferenceObject(){


        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    /**
     * Returns a new editor each time; the caller must commit or apply it for the write to take
     * effect.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){


        SharedPreferences pref=  getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }


    /**
     * Returns false for any key that was never stored, so a user with no saved subscription counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){

        SharedPreferences pref= getPreferenceObject();

        return pref.getBoolean(key,false);


    }

    /**
     * Uses commit, so the flag is written to disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){


        SharedPreferences.Editor editor=getPreferenceEditObject();

        editor.putBoolean(key,value).commit();



    }

    private AdView mBottomBanner;

    private int duration;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the count; the running timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Marks a screen that is being left through previous, next or exit, so onStop does not arm a
     * resume for it.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run, so it holds the milliseconds left at the last tick before a
     * pause; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the count was running, and read once by onStart to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

     String ejercicioName;
    /**
     * Read only by the previous-exercise button as the text to speak; it loads the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;
     String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//BLOQUEAR ORIETATION



        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);




        ejercicioName = getResources().getString(R.string.barra_m1_3);
     ejercicio0Name= getResources().getString(R.string.barra_m1_3);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_3);
        // Names an asset file, not a resource, because it is opened through getAssets below.
        ejercicioGif = "barra_m1_3"+".gif";
        ejercicioVideo= "KI05yvHOIBk";

        TextView tv1 = (TextView) findViewById(R.id.titulo);
        tv1.setText(ejercicioName);




        gifImageView =  findViewById(R.id.gifImageView);
            InputStream gifInputStream = null;
            try {
                // Reads the whole GIF into memory and hands the bytes to the view; if the asset
                // cannot be opened, the view is left without an animation and setup continues.
                gifInputStream = getAssets().open(ejercicioGif );
                byte[] bytes = IOUtils.toByteArray(gifInputStream);
                gifImageView.setBytes(bytes);



                gifImageView.startAnimation();


            } catch (IOException e) {
            }


          //*--------BOTON IR A EJERCICIOS---------*//




        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);

        ejer2.setImageResource(R.drawable.ic_ejercicios);

        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);



        //*-----PONER IMAGEN DEL EJERCICIO------*//

        ImageView dot1 = (ImageView) findViewById(R.id.image);

        dot1.setImageResource(R.drawable.clases_b_09);


        //*-------ICON INFO-----*//

        final String title= ejercicioName;
        // These final copies let the info listener, an anonymous class, capture the values.
        final String desc = ejercicioDesc;
        final String gif=ejercicioGif;
        final String video= ejercicioVideo;

        final LinearLayout info=(LinearLayout)findViewById(R.id.info);


        // Opens the detail screen for this exercise and marks the count paused, so onStop will not
        // schedule an automatic resume when the user comes back.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //*ADS*//

        boolean  casamix = getSubscribeItemValueFromPref(SubsActivity.monthlyId)  ;

        // The banner is hidden if any one of the three subscription flags is true;
        // setUpBottomBanner loads it only when none of them is set.
        boolean  casamix1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean  casamix2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

        if (casamix){
            mBottomBanner.setVisibility(View.GONE);

        }else if (casamix1){

            mBottomBanner.setVisibility(View.GONE);

        }else if (casamix2){

            mBottomBanner.setVisibility(View.GONE);
        }else{


            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Voice and whistle settings come from the default preferences; both default to true when
        // they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String numero = "60";

        // The duration in seconds also scales the progress bar: each tick divides the milliseconds
        // left by duration * 10.
        duration = Integer.parseInt(numero);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);



        //IMPLEMENTAMOS VOZ//

        ttsManager = new TTSManager();
        ttsManager.init(this);


        //BOTON INFO CUADRO DE DIALOGO//


        long start = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true ;


                DialogInfoClase9Entreno1 dialog = new DialogInfoClase9Entreno1(Pause_2.this);


            }
        });





        // Ticks every 100 ms over duration * 1000 ms, which is 60000 ms here.
        countDownTimer = new CountDownTimer(start, 100) {

            public void onTick(long millisUntilFinished) {



                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels, so at most one more tick runs and it makes no changes.
                if(isPaused|| isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For a 60-second count the divisor is 600, so 60000 ms gives 100, 30000 ms
                    // gives 50 and 599 ms gives 0; the displayed seconds truncate, so 59950 ms
                    // shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {


                // Both cues fire before the screen change, and the spoken text is the exercise
                // name taken from a string resource.
                if (sharedPref.getBoolean("pito",true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz",true)) {

                    final String text = ejercicioName;

                    ttsManager.initQueue(text);

                }


                progressBar.setProgress(0);

                //*---PASSSAR AL SIGUIENTE EJERCICIO------*//




                Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this screen together with the activities below it in the
                // task, so back from MainActivity2 does not return into this countdown.
                finishAffinity();



            }

        }.start();


        //*-----------BOTON CERRAR ACTIVITY---------*//



        ImageView CerrarClase = (ImageView) findViewById(R.id.buttonClose);

        // Opens the exit dialog and freezes the count; the dialog's continue button only dismisses
        // it, so the count stays paused until continue on this screen is tapped.
        CerrarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();

                isPaused = true ;

            }
        });


        //*--------BOTON COMPARTIR----*//

        ImageView Compartir = (ImageView) findViewById(R.id.buttonShare);


        // Pauses the count before the chooser opens, so leaving for another app does not trigger
        // the onStop auto-resume.
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true ;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });





        //*-------CONTINUAR--------*//


        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        //*------CREAR BOTON-----*//


        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Speaks a continue cue before restarting; this also happens when onStart triggers
                // this button through performClick.
                if (sharedPref.getBoolean("voz",true)) {

                    final String text =  getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =false;

                // Continuing starts a new countdown from the last recorded remaining time, after
                // the previous one is cancelled.
                long timeRemainingAux = timeRemaining ;

                // Cancelling first ensures two timers never both tick and both navigate when
                // continue is tapped more than once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer, but the total is the
                // remaining time, so progress starts at that value, for example 30000 ms left
                // starts the bar at 50.
                countDownTimer = new CountDownTimer(timeRemainingAux , 100) {

                    public void onTick(long millisUntilFinished) {



                        if(isPaused|| isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {


                        if (sharedPref.getBoolean("pito",true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz",true)) {

                            final String text = ejercicioName;

                            ttsManager.initQueue(text);

                        }


                        progressBar.setProgress(0);

                        //*---PASSSAR EL SIGUIENTE EJERCICIO-----*//

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();



                    }

                }.start();

            }
        });


        //*---------BOTON PAUSA---*//


        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        //*------CREAR BOTON-----*//


        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only sets the flag and speaks; timeRemaining keeps the value from the last tick,
                // which continue reuses.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {

                    final String text =  getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);

                }





            }
        });

 //*-----------BOTON EJECUCION ANTERIOR---------*//


            ImageView ejecucionAnterior = (ImageView) findViewById(R.id.left);

            // Setting both flags stops the timer and stops onStop from arming a resume; finish
            // then removes this screen and opens MainActivity1 with no transition animation.
            ejecucionAnterior.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true ;
                    isCanceled = true ;


                    if (sharedPref.getBoolean("voz",true)) {

                        final String text = ejercicio0Name;

                        ttsManager.initQueue(text);

                    }



                    // Goes back to MainActivity1, announcing the exercise name held in
                    // ejercicio0Name.
                    Intent intent = new Intent(Pause_2.this, MainActivity1.class);

                    startActivity(intent);
                    overridePendingTransition(0, 0);

                    finish();





                }
            });

        //*-----------BOTON PASAR AL SIGUIENTE EJERCICIO---------*//

            ImageView saltarEjercicio = (ImageView) findViewById(R.id.right);

            // Skips the rest of the countdown and goes straight to MainActivity2, as onFinish
            // does, but without the whistle and with finish instead of finishAffinity.
            saltarEjercicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isPaused = true ;
                    isCanceled = true ;

                    if (sharedPref.getBoolean("voz",true)) {

                        final String text = ejercicioName;

                        ttsManager.initQueue(text);

                    }

                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                    startActivity(intent);
                    overridePendingTransition(0, 0);

                    finish();

                }
            });

        //*--------INSETSTALER LOS ANUNSIOS-------*//

//*INTERSTITIAL ADS INICIO*//

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Loads the interstitial during setup so it can be shown from the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().
                getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        // Requests a fresh ad each time one is closed, so a later exit has another ad loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        }); requestNewInterstitial();


    }



    /**
     * The GIF restarts on every visible return, even when the count stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Resets the flag before clicking continue, so the automatic resume runs once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops the count only when it was running; a paused or cancelled count is left alone, so a
     * user's own pause survives a trip to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly; it shows the exit dialog and
     * pauses the count.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }

    /**
     * Builds and shows the dialog in its constructor, so creating an instance is enough to display
     * it. Its buttons call the outer activity's methods and fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            //Asignar controles
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the routine screen, shows the interstitial to users without a subscription,
            // then finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(intent);

                    // The nested checks show the ad only when all three subscription flags are
                    // false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)== false ){


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false ){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false ){

                                mInterstitialAd.show();

                            }


                        }



                    }


                    // Marks the count cancelled before finish, so the onStop that follows does not
                    // arm a resume.
                    isCanceled = true ;








                    dialog.dismiss();
                    finish();
                }

            });
            // Only dismisses the dialog; isPaused stays true, so the count does not move until the
            // screen's continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();


                    //*ACA FALTA LA INSTRUCCION QUE PERMITA RETOMAR EL PROGRESS BAR

                }
            });


            dialog.show();

        }
    }





    /**
     * Builds each request with DEVICE_ID registered through addTestDevice, and is also called from
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }




    /**
     * Called only when no subscription flag is set; the listener callbacks have empty bodies.
     */
    private void setUpBottomBanner() {

             AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest1);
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
     * The banner is resumed, paused and destroyed with the activity; the null checks cover the
     * case where the view was never found.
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
