/*
 * Runs a portrait, ten-second get-ready countdown that shows an exercise's title and looping GIF,
 * then opens M2 by itself when the count ends. A CountDownTimer ticks every 100 ms and updates the
 * seconds label, the progress bar and timeRemaining. Pausing only sets isPaused or isCanceled, and
 * the next tick then cancels that timer. The continue button resumes by building a fresh timer
 * from timeRemaining, and onStop and onStart use that same path to freeze and resume the count.
 * Left and right jump to M1 or M2, and the close dialog can leave for Clase6Nivel3Entreno10,
 * showing an interstitial to users whose monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.p;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.DialogInfoClases6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2  extends AppCompatActivity {



    // GIf
    private GifImageView gifImageView;
    /**
     * Title, description, GIF asset file name and video id of the exercise. They are set in
     * onCreate and copied into the extras sent to DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales progress: millis/(duration*10) maps the full
     * length to 100, so with 10, 10,000 ms gives 100 and 2,500 ms gives 25.
     */
    private int duration;
    /**
     * Default preferences, read for the pito (whistle) and voz (speech) switches; both count as on
     * when never saved.
     */
    private SharedPreferences sharedPref;
    private TextView textView;



    /*ADS*/
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Spoken when the left button leads to M1. ejercicioName is spoken instead whenever the screen
     * moves on to M2.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, share, close, back and onStop. isCanceled is set only by
     * left, right and the dialog's exit button. Either flag makes the running timer cancel itself
     * on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts from this value, so
     * a pause loses at most part of one 100 ms tick.
     */
    private long timeRemaining = 0 ;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, so onStart knows to resume it. A
     * count the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Registered as a test device in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*Pagos*/
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opened with mode 0 (Context.MODE_PRIVATE) from the application context, so reads here see
     * what saveSubscribeItemValueToPref writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An item id that was never stored reads as false, so an unknown subscription counts as not
     * bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously, so the value is saved before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean newValue) {
        getPreferenceEditObject().putBoolean(itemId, newValue).commit();
    }

    /**
     * Builds the screen, wires every button, decides on ads from the subscription flags and starts
     * the first countdown at once. All listeners registered here share the flag, timer and
     * timeRemaining fields.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //No girar pantalla
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);



        setContentView(R.layout.activity_clase_ejercicio_tabata);



        //info
        ImageView infoImg = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the count before opening the info dialog. The count stays paused
        // until the continue button is pressed.
        infoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel3Entreno10 dialogInfoClase1234567 =new DialogInfoClases6Nivel3Entreno10(P2.this);
            }
        });



        // ---------------------------------- OBJETOS ----------------------------------
        // Nombre ejercicio, Descripcion y Ejemplo Gif.

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Must name a file in the app's assets. It is read by the GIF block below and passed on to
        // DetailActCls.
        ejercicioGif = "z15.gif";
        ejercicioVideo ="SzlE8B9SV6U";



        //ACTUALIZAR NOMBRE EJERCICIO EN LA VISTA
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);




        // ---------------------------------- GIF ----------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView is given the GIF as a byte array.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }



        /* ---------------------------------  IMAGEN LATERAL  ---------------------------------  */

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        //noinspection deprecation
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

         /* ---------------------------------  IMAG GRUPO MUSCULAR  ---------------------------------  */

        ImageView img1 = (ImageView) findViewById(R.id.image);
        img1.setImageResource(R.drawable.clases_06);

        /* ---------------------------------  INFO ---------------------------------  */

         // Tit, Desc y Gif se almacena en Strings
        final String  title= ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Al darle click a todo el LinearLayout se envian los Strings title, gif, desc y video a DetailActCls
        final LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses before leaving for DetailActCls. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false, and on return only the GIF restarts while the count
        // waits for continue.
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });





        /*ADS*/

        // Suscripcion
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        // Si monthly esta true
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // The banner is hidden whenever the monthly flag is true, whatever the other two flags
            // hold. Banner ads are requested only when the monthly flag is false.
            mBottomBanner.setVisibility(View.GONE);
            // Si biyearly esta true
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                // Si yearly esta true
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            // Cargar anuncios
            setUpBottomBanner();
        }




        final TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        //SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds, so duracionMilis below is 10,000.
        duration = Integer.parseInt("10");

        // The bar is turned 180 degrees, so as progress falls from 100 toward 0 the filled part
        // shrinks toward the opposite end from the default.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Establecer animación de rotación para el ProgressBar
        progressBar.setRotation(180);


        textView = (TextView)findViewById(R.id.timer);



        //TEXT TO SPEECH
        // se crea un objeto TTSManager y se inicializa con el metodo init
        ttsManager = new TTSManager();
        // Initialised before any timer callback or button can pass text to initQueue.
        ttsManager.init(this);

        // Prepare Time
        // El tiempo de duration (10s se multiplica por 1000) esta en milisegundos
        long duracionMilis = duration *1000;

        // Se inicia la cuenta regresiva con tiempo de duration (10s se multiplica por 1000)
        // Cada 100 milisegundos
        countDownTimer = new CountDownTimer(duracionMilis, 100) {
            // Shows whole seconds left by integer division, so 9,950 ms shows 9, and sets progress
            // to millis/(duration*10), so 4,300 ms gives 43. The paused or canceled state is
            // noticed here, not where the flag is set, so timeRemaining keeps the previous tick's
            // value.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Si isCanceled == true o isPaused == true se cancela el contador
                    cancel();

                }
            }
            // Whistle and speech default to on when pito or voz was never saved. finishAffinity
            // finishes this activity and the ones beneath it in the task that share its affinity,
            // and the transition runs without animation.
            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this ,M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();


        /* Dialogo - Cerrar Rutina */
        // Al hacer click en la imagen(ImageView) con id buttonClose se abre DialogCerrarRutina
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Dismissing the dialog does not resume the count; the user has to press the continue
        // button on this screen.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        /* Compartir */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the GIF and the count, then offers the system chooser for a plain-text share.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });




        // Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by cancelling the old timer and starting a new one from timeRemaining.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase before restarting, only if voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);}

                gifImageView.startAnimation();
                // Si isCanceled == true se regresa a false
                isPaused = false;
                isCanceled = false;
                long miliseconds = timeRemaining;
                // Cancelling the old timer first keeps two timers from running at once. Otherwise
                // both could reach onFinish and start M2 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full length (duration*10), so a count resumed at 6,000 ms shows 60 and carries
                // on from there instead of refilling.
                countDownTimer = new CountDownTimer(miliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si isCanceled == true o isPaused == true se cancela el contador
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this ,M2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();


            }
        });



        // Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag; the timer is cancelled by its own next tick. Pressing it again
        // while paused changes nothing except repeating the spoken prompt.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });




        // Left
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer cancels itself on its next tick instead of finishing and
        // opening M2 after this screen is gone. finish() closes only this activity, unlike the
        // finishAffinity used at the end of the count.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P2.this ,M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();



            }
        });

        // Right;
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M2, the same screen the count opens
        // when it ends.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P2.this ,M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();



            }
        });


        /*ANUNCIO INTERSTICIAL*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd
                .isLoaded();
        // Each time an interstitial is closed a new one is requested, so another is loading or
        // ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial request, made while the countdown is already running.
        requestNewInterstitial();

    }
    /**
     * Also runs on first launch, where resumeOnStart is still false, so only the GIF starts. After
     * onStop interrupted a running count, it replays the continue button's click, which also
     * speaks the resume phrase if voz is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a count that was actually running is flagged for resume. The timer is cancelled
     * directly here instead of waiting for a tick, so no tick arrives while the screen is stopped.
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
     * Replaces the default back action with the close dialog and pauses the same way the close
     * button does.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Both ad requests mark DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID).build();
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

    /**
     * Forwards the activity's resume, pause and destroy to the banner, even when it is hidden for
     * subscribers.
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
    /**
     * Builds and shows the exit-confirmation dialog entirely in its constructor, so creating an
     * instance is enough and callers keep no reference. It never pauses or resumes the count
     * itself; callers set isPaused right after constructing it.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also closes it, just like the X and its continue button, leaving
            // the count paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            // Cerrar
            ImageView image = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Clears this task's activities that share its affinity and starts
                // Clase6Nivel3Entreno10. When the monthly flag is false it also shows the
                // interstitial. isCanceled is set as well, so any tick that still reaches the
                // timer cancels it.
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno10.class));

                    // Si esta subscrito a monthly
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        // Si biyearly esta true
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            // Si yearly esta true
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });



            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the count stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();


        }

    }


}
