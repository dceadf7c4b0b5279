/*
 * Runs one timed exercise screen of a workout plan: it shows the exercise's title and looping GIF,
 * counts down 40 seconds on a text field and a progress bar, and then opens the next exercise, M5.
 * Pause, info, share and close actions only raise isPaused or isCanceled, and the running timer
 * cancels itself on its next tick. Continue, and onStart after a stop, build a fresh timer from
 * the saved timeRemaining. Whistle and voice prompts are gated by the default preferences "pito"
 * and "voz". A bottom ad banner loads only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise step: the previous step is M4, the next is M5, and leaving the routine returns to
 * C5N1E15.
 */
public class P5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any timer or button can queue speech through it.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that should halt the countdown; timers only read it inside onTick, so
     * the count stops within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen (previous, next, exit), so onStop will not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; it also scales the progress bar, since ticks divide milliseconds
     * by duration * 10.
     */
    private int duration;



    /**
     * Opens the private (mode 0) subscription store named PREF_FILE, which is separate from the
     * default preferences that hold "pito" and "voz".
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
     * Returns false for any subscription id never saved, so a fresh install shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String instanceId) {
        return getPreferenceObject().getBoolean(instanceId, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String instanceId, boolean value) {
        getPreferenceEditObject().putBoolean(instanceId, value).commit();
    }

    /**
     * Create the File name as Id
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * AdMod BottomBanner
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";//test




    /**
     * Filled from resources in onCreate; ejercicio0Name names the previous exercise and is spoken
     * when going back.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        //ORIENTACION VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * Info Pop
         * */
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before opening the info dialog; the countdown stays stopped until Continue is
        // pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargar gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be read, the
        // view stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }




        //Iconos del menu_principal superior
        ImageView rutinasIm = (ImageView) findViewById(R.id.ejer5);
        rutinasIm.setImageResource(R.drawable.ic_ejercicios);
        rutinasIm.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView banner = (ImageView) findViewById(R.id.image);
        banner.setImageResource(R.drawable.clases_05);

        /**
         * Info Desc
         */

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The final copies above let this listener pass the exercise data to the detail screen
        // under the keys "titulo", "desc", "gif" and "video".
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /* Bottom Bannner */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //----------------------AdMob Monthly
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides here: when it is true the banner is hidden, and the
            // nested bi-yearly and yearly checks run only inside that branch and set the same GONE
            // state.
            mBottomBanner.setVisibility(View.GONE);
            //----------------------AdMob Bi Yearly
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                //----------------------AdMob Yearly
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {
            // Reached only when the monthly flag is false; it loads a request and attaches a
            // listener.
            setUpBottomBanner();
        }










        /**
         * Preparate
         */
        TextView text_rest = (TextView) findViewById(R.id.textPausa);
        text_rest.setText(R.string.preparate);








        /**
         * SharedPrefs
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses to 40 seconds, which gives a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it flipped, so it visibly drains as the progress
        // value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);



        /**
         * TextToSpeech
         */
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);




        /**
         * Timer
         */
        long milisegundos = duration * 1000;

        // Ticks every 100 ms. At 40000 ms left the bar value is 40000 / 400 = 100, at 20000 it is
        // 50, and it reaches 0 in onFinish.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing is lazy: the flags are only checked here, so this tick cancels the timer
                // and leaves timeRemaining at the previous tick's value.
                if(!isPaused && !isCanceled){
                    textView.setText("" + millisUntilFinished / 1000);

                    // Example: 23400 ms left gives the text "23" and the progress 23400 / 400 =
                    // 58, truncated from 58.5.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    //Update time remaining
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }

            }

            // Natural end of the countdown: it plays the whistle and speaks the name, then moves
            // on.
            public void onFinish() {
                /**
                 * Sonido Whistle
                 */
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                /**
                 * TEXT TO SPEECH
                 * */
                if(sharedPref.getBoolean("voz",true)) {
                    //Texto a leer
                    String text = ejercicioName;
                    // Speaks this screen's exercise name (z43) as the routine advances.
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);


                //ABRE PROXIMO EJERCICIO
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() clears this activity and those below it in the task, so Back
                // from M5 cannot return to this finished step.
                finishAffinity();


            }
        }.start();








        /**
         * Cerrar
         * */

        ImageView rutinas = (ImageView) findViewById(R.id.buttonClose);
        rutinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not kept;
                // gif and timer are paused behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });





        /**
         * Compartir
         * */

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses and sends a plain-text store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });



        /**
         * Continuar
         * */

        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by replacing the timer. onStart also calls it through
        // performClick, so the "sn_weiter" prompt plays on automatic resumes too.
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /**
                 * TEXT TO SPEECH
                 */
                if(sharedPref.getBoolean("voz",true)) {
                    //Texto a leer
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }




                //Empezar gif
                gifImageView.startAnimation();
                //Pause = falso
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;



                // Get remaining time in milliseconds

                long milisegundos = timeRemaining;

                // Cancels any old timer first, so that two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate; duration stays 40, so the
                // bar keeps its scale when resuming from a partial time.
                countDownTimer = new CountDownTimer(milisegundos, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){

                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            //Update time remaining
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        //Texto a leer
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //Barra a 0
                        progressBar.setProgress(0);
                        //Abrir próximp ejercicio
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Matches the first timer's end: it plays the whistle, speaks the name,
                        // zeroes the bar, opens M5 and clears the stack.
                        finishAffinity();
                    }
                }.start();


            }
        });






        /**
         * Pause
         * */

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Only pauses; the gif stops now, and the timer stops on its next tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pausar gif
                gifImageView.stopAnimation();
                //Pause = verdadero
                isPaused = true;

                /**
                 * TEXT TO SPEECH
                 */
                //Texto a leer
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });






        /**
         * Anterior
         * */

        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        // Marks the timer as canceled so that it stops, and onStop will not set resumeOnStart.
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pause = verdadero
                isPaused = true;
                isCanceled = true;

                /**
                 * TEXT TO SPEECH
                 * */
                if(sharedPref.getBoolean("voz",true)) {
                    //Texto a leer
                    String text = ejercicio0Name;
                    // Speaks the previous exercise's name (z39) before switching to M4.
                    ttsManager.initQueue(text);
                }


                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the timer end, so only this screen is removed from
                // the stack.
                finish();

            }
        });






        /**
         * Siguiente
         * */

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens M5 without the whistle; the current exercise
        // name is spoken.
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Pause = verdadero
                isPaused = true;
                isCanceled = true;



                //Texto a leer
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //ABRE PROXIMO EJERCICIO
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });
    }




    /**
     * Milliseconds left at the last running tick; Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted; onStart consumes it once.
     */
    private boolean resumeOnStart = false;



    /**
     * Exit confirmation; it works only through its constructor and the callbacks it wires up.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses it; like the close and continue buttons,
            // this leaves the countdown paused until the screen's Continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exits the routine: isCanceled stops any timer, this screen finishes, and the plan
            // screen C5N1E15 opens.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //El usuario sale de la rutina
                    isCanceled = true;


                    finish();
                    Intent intent=new Intent(getApplicationContext(), C5N1E15.class);
                    startActivity(intent);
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

    /**
     * Restarts the gif on every start, including the first, and resumes the countdown only if
     * onStop interrupted it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses Continue's handler so that the resume logic lives in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the screen goes to the background mid-count, it records the resume, marks the count
     * paused and cancels the timer at once rather than waiting for a tick.
     */
    protected void onStop() {
        super.onStop();
        // A count the user already paused or left is not resumed automatically when the screen
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Never calls super, so Back only shows the exit dialog and pauses, and the activity is not
     * closed directly.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Set up Bottom AdMob AdView
     */

    private void setUpBottomBanner(){

        // Registers DEVICE_ID as a test device on the request builder before the ad is loaded.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the banner's visibility is not changed when ads load or close.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){

            }
            @Override
            public void onAdClosed(){

            }
        });
    }


    /**
     * The AdView follows the activity's lifecycle: resume here, pause in onPause, destroy in
     * onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }


    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}
