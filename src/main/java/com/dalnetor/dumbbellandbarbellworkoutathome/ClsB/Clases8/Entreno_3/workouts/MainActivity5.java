/*
 * Runs one timed exercise of a giant-set routine. It shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds with a text readout and a progress bar, and then hands
 * over to the following rest screen. Play state lives in the isPaused, isCanceled and
 * timeRemaining fields, which the buttons, the lifecycle callbacks and the timer's tick all read
 * or write. The running timer stops itself on the first tick that sees either flag set, and
 * continuing builds a fresh timer from timeRemaining. Spoken cues and a whistle are each gated by
 * a preference that defaults to on, while subscription flags in a private preference file decide
 * whether banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    //COMPROBAMOS SI LA VERSI??N ES LA VERSI??N FREE
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads the "MyPrfDB" file in mode 0 (private to the app) through the application context, so
     * the same store is used whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread and returns once the value is stored,
     * unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //VARIABLES PARA LOS EJERCICIOS
    // COOGEMOS EL EJERCICIO Y GIF
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;


    // CONFIGURACI??N PARA LA CUENTA ATR??S
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It is also the divisor in the progress
     * formula, so both timers depend on it.
     */
    private int duration;
    /**
     * Set by each control that interrupts the exercise. The timer does not stop at once but
     * cancels itself on its next tick, within 100 ms, when it sees this flag or isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart can restart it by
     * simulating a press of continue.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preference store holding the "voz" (speech) and "pito" (whistle) switches; it is
     * separate from the subscription file.
     */
    private SharedPreferences sharedPref;



    //CONFIGURACI??N PARA LOS ANUNCIOS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test device id like ad, device id is written in logcat.
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait orientation is forced before the layout is set.
        this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) ;
        setContentView(R.layout.activity_clase_ejercicio_giantset);



        //CARGAMOS LOS DATOS DEL EJERCICIO
        ejercicioName = this.getResources().getString(R.string.man_m3_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        ejercicioNext = this.getResources().getString(R.string.man_m3_22);


        //COLOCAMOS LA IMAGEN
        ImageView rutinaImagen = (ImageView) findViewById(R.id.image);
        rutinaImagen.setImageResource ( R.drawable.clases_b_08 ) ;

        // PONEMOS EL TITULO CON LA VARIABLE
        TextView rutinaTitulo = (TextView) findViewById(R.id.titulo);
        rutinaTitulo.setText ( ejercicioName ) ;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is loaded as raw bytes from assets. If the asset can't be opened, the
            // IOException is swallowed and the view stays without animation while the rest of the
            // screen keeps working.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) { }


        //ANTES DEL ON CLICK CAPTURAMOS LOS VALORES DEL EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource( R.drawable.ic_tool_8 ) ;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the GIF and raises isPaused, so the countdown
                // stops itself on its next tick and waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent  detailActCls = new Intent( MainActivity5.this, DetailActCls.class);
                //PASAMOS LOS VALORES DEL INTENT
                detailActCls.putExtra ( "titulo" ,titulo ) ;
                detailActCls.putExtra ( "desc" , desc ) ;
                detailActCls.putExtra ( "gif" , gif ) ;
                detailActCls.putExtra ( "video" , video ) ;


                startActivity( detailActCls );
            }
        } ) ;


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; newDuration below turns this into 35000 ms.
        duration = Integer.parseInt("35");

        //onclick para info giant set
        ImageView infoGiantSet = (ImageView)  findViewById(R.id.buttonInfoClases) ;
        infoGiantSet.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        //INICIAMOS LOS ANUNCIOS
        //BANNER
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when the monthly flag is false is a banner requested through
        // setUpBottomBanner.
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

        //BOT??N PARA EMPEZAR
        ImageView continuar = (ImageView)  findViewById(R.id.continuar) ;
        continuar.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Resumes by clearing both flags, cancelling any timer still held, and starting a
                // new one for timeRemaining with the same tick logic as the first timer in
                // onCreate.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining is whatever the last unpaused tick stored. For example, after
                // about 14.6 s of running it holds roughly 20400 ms, so the readout and bar carry
                // on from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {



                    // Runs every 100 ms. The seconds label uses integer division, so 34999 ms
                    // shows 34 and the last second shows 0. When either flag is set, the tick
                    // cancels this timer instead of updating, leaving timeRemaining at its
                    // previous value.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la vista del texto con el tiempo restante
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));

                            // Calcula el progreso y actualiza la vista de la barra de progreso
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante para que coincida con el tiempo restante real del temporizador
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si el temporizador est?? pausado o cancelado, cancela el temporizador actual
                            this.cancel();
                        }
                    }

                    // Reached only if the timer ran to zero without being cancelled.
                    public void onFinish() {
                        // Ac?? se ejecuta cuando la cuenta regresiva termina
                        onCountdownFinish();
                    }
                }.start();

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    // This cue is spoken only if the "voz" preference is on, which it is by
                    // default.
                    String text = MainActivity5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        //BOT??N PARA PAUSAR
        ImageView pausa = (ImageView)  findViewById(R.id.pausa) ;
        pausa.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and raises isPaused. The timer stops itself on its next
                // tick, and continue later restarts it from timeRemaining.
                gifImageView.stopAnimation();

                //VOZ
                if (sharedPref.getBoolean("voz", true)){
                    String text = MainActivity5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });

        //BOT??N PARA REPETIR
        ImageView  back = (ImageView)  findViewById(R.id.left) ;
        back.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running countdown cancels itself and onStop does not
                // arrange an automatic restart.
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(text + ejer);
                }


                    // Goes back to the previous rest screen, Pause_5, after announcing this
                    // exercise's name. The activity is finished with no transition animation so it
                    // is not left on the back stack.
                    Intent Pause = new Intent(MainActivity5.this, Pause_5.class);
                    startActivity(Pause);
                    overridePendingTransition(0, 0);
                    MainActivity5.this.finish();

            }
        });


        //BOT??N PARA SIGUIENTE
        ImageView right = (ImageView)  findViewById(R.id.right) ;
        right.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Skips ahead the same way the end of the countdown does: it announces the next
                // exercise and opens Pause_6.
                isPaused = true;
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(text + ejer);
                }


                Intent Pause = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(Pause);
                overridePendingTransition(0, 0);
                MainActivity5.this.finish();

            }
        });



        // onclick para cerrar la rutina
        ImageView buttonClose = (ImageView)  findViewById(R.id.buttonClose) ;
        buttonClose.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it. The GIF and countdown are paused while it is
                // open and are not restarted when it is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //Intent para compartir
        ImageView buttonShare = (ImageView)  findViewById(R.id.buttonShare) ;
        buttonShare.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise, then offers a plain-text send intent through the
                // system chooser.
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });




        progressBar = (ProgressBar)  findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties from the mirrored side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)  findViewById(R.id.timer);
        // The TTS helper must be created before any button is tapped, because every speech cue
        // calls ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long newDuration = duration * 1000;

        // The first countdown starts immediately with the full 35000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(newDuration, 100) {



            // Same tick logic as in the continue handler. Progress is millis / (duration*10); with
            // 35 s that is millis/350, so 35000 ms gives 100, 17500 gives 50 and anything under
            // 350 gives 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza la vista del texto con el tiempo restante
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));

                    // Calcula el progreso y actualiza la vista de la barra de progreso
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante para que coincida con el tiempo restante real del temporizador
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el temporizador est?? pausado o cancelado, cancela el temporizador actual
                    this.cancel();
                }
            }

            // This is the only automatic path off the screen.
            public void onFinish() {
                // Ac?? se ejecuta cuando la cuenta regresiva termina
                onCountdownFinish();
            }
        }.start();





        //ALERTA CUANDO SE QUIERA SALIR DE LA PANTALLA

        // Crea la instancia del objeto InterstitialAd
        mInterstitialAd = new InterstitialAd ( getApplicationContext () );

        // Asigna el valor del bloque del anuncio
        mInterstitialAd.setAdUnitId ( getResources ().getString ( R.string.interstitial_ad_unit_id ) ) ;


        mInterstitialAd.isLoaded ();

        // Solicita un nuevo bloque de anuncio, cuando este se cierre para el proximo click
        mInterstitialAd.setAdListener ( new AdListener () {
            @Override
            public void onAdClosed() {
                requestNewInterstitial () ;
            }
        } ) ;


        // An interstitial is requested as soon as the screen is built so one can be ready when the
        // user exits; after each one is closed, onAdClosed requests the next.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cuando la actividad definitivamente se inicia, se inicia el GIF.
        gifImageView.startAnimation();
        // Restarts the countdown only if onStop interrupted it while it was running; an exercise
        // paused manually before leaving stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume, for example
        // when the user goes to the home screen mid-set. The cancel here takes effect at once
        // rather than on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Cuando la actividad se detiene en m??todo stop, se detiene el GIF.
        gifImageView.stopAnimation();
    }
    //BOT??N PARA LA CONFIRMACI??N DE SALIDA DE LA RUTINA
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the exercise and asks for confirmation through the
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog from its constructor; the object keeps no fields
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            //INICIAR DIALOG
            final Dialog dialog = new Dialog( context);
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close and continue
            // buttons, leaving the exercise paused.
            dialog.setCancelable( true);
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView( R.layout.cuadro_dialogo_cerrar_rutina);

            //DEFINIR CLICK
            ImageView mButtonCerrar = (ImageView) dialog.findViewById( R.id.buttonCerrar);
            Button mButtonSalir = (Button) dialog.findViewById( R.id.buttonSalir);
            Button mButtonContinuar = (Button) dialog.findViewById( R.id.buttonContinuar);

            //CERRAR EL DIALOGO
            mButtonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //SALIR
            mButtonSalir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit opens the routine screen and shows the interstitial only when the
                    // monthly flag is false; the other two flags are read but do not change that
                    // outcome. It then sets isCanceled, dismisses the dialog and finishes.
                    startActivity( new Intent( getApplicationContext(), Clase8ActivityEntreno3.class ));
                    //ANUNCIO O NO
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }


            });


            //ACEPTAR
            mButtonContinuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            //SHOW
            dialog.show();
        }
    }



    // Cuando la cuenta regresiva termina, se avisa y se inicia el activity

    private void onCountdownFinish() {
        // Cambiar el contenido de la barra de progreso a 0
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is off; it defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        //VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(text + ejer);
        }

        //INTENT PARA LA SIGUIENTE PAUSA
        Intent Pause = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(Pause);
        overridePendingTransition(0, 0);
        MainActivity5.this.finish();


    }


    /**
     * Requests a banner with DEVICE_ID registered as a test device. Both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice ( DEVICE_ID )
                .build () ;

        mBottomBanner.loadAd ( adRequest ) ;

        mBottomBanner.setAdListener ( new AdListener () {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        } ) ;


    }

    @Override
    public void onResume () {
        // The banner follows the activity lifecycle: it is resumed here, then paused and destroyed
        // in the callbacks below.
        super.onResume () ;

        if (mBottomBanner != null )
            mBottomBanner.resume () ;
    }

    @Override
    public void onPause () {
        super.onPause () ;

        if (mBottomBanner != null )
            mBottomBanner.pause () ;
    }

    @Override
    public void onDestroy () {
        super.onDestroy () ;

        if (mBottomBanner != null )
            mBottomBanner.destroy () ;
    }


    // Load the next interstitial ad
    private void requestNewInterstitial () {
        // Builds a request with the test device id and loads it into the single InterstitialAd
        // instance. This is called at startup and after each ad is closed.
        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice ( DEVICE_ID )
                .build () ;

        mInterstitialAd.loadAd ( adRequest ) ;
    }


}
