/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a text view and a rotated progress bar, and speaks
 * prompts when the "voz" setting allows. Every button and lifecycle callback shares two flags,
 * isPaused and isCanceled; when either is set, the next timer tick cancels the timer, and the
 * continue button resumes by building a new timer from timeRemaining. When time runs out, or when
 * the next or previous arrow is pressed, the screen opens Pause_6 or Pause_5 and finishes itself.
 * Subscription flags stored in "MyPrfDB" decide whether the bottom banner loads and whether an
 * interstitial appears on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    // Clave al archivo Shared preferences
    public static final String PREF_FILE = "MyPrfDB";
    // Dispositivo de prueba para las peticiones de anuncios
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * isPaused is set whenever the user stops the exercise or leaves it, and isCanceled is set
     * when the screen is being left; only the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button, and
     * onStart through it, use this as the start value of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was running, so onStart restarts it automatically; a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private AdView mBottomBanner;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Used in the spoken announcement made when moving forward or when time runs out.
     */
    String ejercicioNext;


    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, separate from the
     * default preferences that hold the "voz" and "pito" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never stored, so a user with no saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, and its boolean result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        ejercicioNext = getResources().getString(R.string.man_m3_15);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Muestro el título del ejercicio
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        //GIF IMAGE (Carga el gif)

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if opening
            // or reading fails, the exception is caught and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des =  ejercicioDesc;
        final String g = ejercicioGif;
        final String v =  ejercicioVideo;


        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout botonUna = findViewById(R.id.info);
        botonUna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is set before leaving, onStop will not set resumeOnStart, so on
                // return the countdown stays paused until continuar is pressed.
                isPaused = true;
                Intent uno = new Intent(MainActivity5.this, DetailActCls.class);
                uno.putExtra("titulo",titu);
                uno.putExtra("desc",des);
                uno.putExtra("gif",g);
                uno.putExtra("video",v);
                MainActivity5.this.startActivity(uno);
            }
        });

        /**
         *
         * SharedPreferences ayuda a fijar el interruptor de encendido o apagado del sonido
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; 35 gives an initial timer of 35000 ms and a progress divisor of
        // 350.
        duration = (Integer.parseInt("35"));


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the info dialog opens, and nothing here resumes
                // it afterwards.
                isPaused = true;
                new DialogInfoClase9Entreno13(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks set the same GONE value, so only the monthly flag changes the outcome, and only
        // users without it reach setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }




        /**
         * Botón continuar
         */


        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                gifImageView.startAnimation(); //Activa el gif
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new one from the last remaining
                // time. If no tick has run yet, timeRemaining is still 0.
                long startTime = timeRemaining;
                //Inicio del Contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer uses the same 100 ms interval and the same onTick body as the one
                // built in onCreate, so a change to the tick logic has to be made in both places.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that finds either flag set cancels this timer. Pausing therefore
                        // never stops the timer directly; it takes effect within one tick
                        // interval.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining milliseconds divided by duration*10. With
                            // 35 seconds, 35000/350 = 100 at the start and 17500/350 = 50 halfway,
                            // so the bar value runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only unpaused ticks update timeRemaining, so the saved value matches
                            // the number last shown when the pause took effect.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                ///////Se dispara la voz
                if (sharedPref.getBoolean("voz",true)) {
                    String theTextToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theTextToSay);
                }
            }
        });


        // Botón pausa

        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause only stops the GIF and sets the flag; the running timer cancels itself on
                // its next tick, leaving timeRemaining for the continue button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true) == true) {

                    String theTextToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theTextToSay);
                }

                isPaused = true;
            }
        });


        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set along with isPaused so the running timer cancels on its next
                // tick while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String theTextToSay =getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(theTextToSay);
                }
                // Pause_5 opens as the previous step. overridePendingTransition(0, 0) removes the
                // switch animation, and finish takes this screen off the back stack.
                Intent myIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(myIntent);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)==true) {
                    String theTextToSay =getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(theTextToSay);
                }
                // Next leads to Pause_6, the same screen reached when the countdown finishes, so
                // skipping the exercise and completing it end the same way.
                Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(myIntent);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();
            }
        });



        // buton para cerrar la rutina
        ImageView  buttonClose= (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit dialog opens while the countdown is paused; its continue button only
                // dismisses, so the timer stays paused until continuar is pressed.
                new DialogCerrarRutina (MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //// botón para compartir la aplicación
        ImageView  buttonShare= (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });




        /**
         * PROCEDIMIENTO DEL ELEMENTO <PROGRESSBAR> LA BOLITA MOVIL EN SU INTERIOR AVANZA MIENTRAS
         * SE REALIZA EL EJERCICIO
         */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the value falling from 100 to 0 drains in the
        // opposite direction.
        progressBar.setRotation(180);

        //Contador
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, before the first timer starts, because
        // onCountdownFinish and every voice prompt call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        //Inicio del Contador
        countDownTimer = new CountDownTimer(duration * 1000,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        ////////////////Anuncios///////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad requested for the next exit through the
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its handler, which rebuilds the timer from timeRemaining
            // and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or canceled is left alone,
        // so it will not resume by itself in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // PROCCEDIMIENTO QUE SE LLAMA CUANDO CUENTE LLEGA A CERO Y LLAMA AL SIGUIENTE EJERCICIO
    private void onCountdownFinish() {
        // the option seconds has finished their countdown
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never stored. The method then announces the
        // next exercise and replaces this screen with Pause_6, whichever timer, original or
        // rebuilt, reached zero.
        if (sharedPref.getBoolean("pito", true) == true) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)==true) {
            String theTextToSay = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(theTextToSay);
        }
        // run method that should run after the timer
        Intent myIntent = new Intent(this, Pause_6.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // The request registers DEVICE_ID as a test device, and the listener callbacks attached
        // afterwards are empty.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These overrides forward the activity lifecycle to the AdView's own pause, resume and
        // destroy calls; the null checks guard against the banner view not being found.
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

    ///// Método que carga el anuncio //////
    private void requestNewInterstitial() {
        // Called once at creation and again after every interstitial is closed.
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * The close button and the back key both show this dialog; constructing the object builds the
     * dialog and displays it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it without leaving, just like
            // the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //botón para cerrar el cuadro de diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            //botón para salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit opens the workout's class screen, shows the interstitial only when the
                    // monthly flag is false, then marks the countdown canceled and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }
                    } else {

                        mInterstitialAd.show();
                    }



                    // Together with the isPaused already set when the dialog opened, this keeps
                    // any remaining tick from updating the views of the finishing screen.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            //botón para segir en la clase
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();

        }

    }
}
