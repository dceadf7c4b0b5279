package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/*
 * This activity will be called whenever a pause is needed after an exercise ends, it
 * displays the following exercise that will be executed and allows the user to go
 * another exercise or come to the following countdown timer
 */

public class Pause_4 extends AppCompatActivity{

    public static final String PREF_FILE = "MyPrfDB";//My Preference File Name

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private InterstitialAd mInterstitialAd; //Interstitial Ad

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref; // For text2speech and whistle choice
    private int duration;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    // Use your device id to run ads on your device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // FREE vs PAID Stuff
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags are read from this file, not from the
        // default preferences that hold the voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // An item that was never saved counts as not subscribed.
        return pref.getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously on the calling thread, so the value is on disk before this
        // method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// Only Portrait
        setContentView(R.layout.activity_clase_ejercicio_weider); //Layout

        // ejercicio0Name is spoken by the left button, and ejercicioName is spoken when moving on
        // to the next exercise.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);//this is already translated
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);//this is already translated
        ejercicioGif = "man_m3_1" + ".gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be read, the gif view simply stays empty. The later start and
            // stop calls on it still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer4);
            ejercicio.setImageResource(R.drawable.ic_ejercicios);
            ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout otrocboton = (LinearLayout) findViewById(R.id.info);
        otrocboton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                //Oculta el gif
                gifImageView.stopAnimation();
                //Detiene el cuantaregresiva
                isPaused = true;
                //Intent
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads. The nested biyearly and yearly
        // checks set the same visibility again, and a user with only those flags still gets the
        // banner.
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

        TextView tv = (TextView) findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        /**
         * Getting sharedPreferences Object for
         * reading the values of text2sppech,vibration and whistle options
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this);

        /*
         * Text2Speech #start. first, text2speech engine is instantiated and TTSManager
         * class init() method is invoked.
         */

        String dur="60";
        duration =Integer.parseInt(dur);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar drains in the opposite direction as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text2Speech instance
        ttsManager = new TTSManager();
        ttsManager.init(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this);//Text2Speech init() method


        /* button for info on clases */
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                //Oculta el gif
                gifImageView.stopAnimation();
                //Detiene el cuantaregresiva
                isPaused = true;
                new DialogInfoWeider(Pause_4.this);
            }
        });

        //Count Down Timer
        long milliseconds = duration*1000; // duración pasada en segundos pero llevada a milisegundos porque CountDownTimer tiene por default lo tiempos en milisegundos
        long interval = 100; // cada cuantos milisegundos se quiere actualizar los cambios en el CountDownTime
        countDownTimer = new CountDownTimer(milliseconds, interval) {
            public void onTick(long millisUntilFinished) { //es para actualizara cada intervalo
                // The controls that pause or leave only set isPaused or isCanceled, and the next
                // tick (within 100 ms) cancels the timer here. Until then timeRemaining keeps the
                // last value shown, which is where the Continue button resumes from.
                if (!isPaused && !isCanceled) {
                    // Integer division rounds the seconds down, so 59999 ms shows "59", and the
                    // last second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the remaining time to a percentage for the bar: the divisor is
                    // duration * 10, so with 60 s it is 600, and 60000 ms gives 100, 30000 ms
                    // gives 50 and 0 ms gives 0.
                    int progress = (int) ((millisUntilFinished ) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded on every tick so that a later Continue can build a new timer from
                    // exactly the time left when it was stopped.
                    timeRemaining = millisUntilFinished;
                } else {
                        cancel();
                }
            }
            //Que ocurre cuando el CountDownTime ha llegado a cero:
            public void onFinish() {
                // "pito" and "voz" both default to true, so the whistle and the voice play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito",true)) { //checkea si en el Switch Button es verdadero para poder ejecutar el pito
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) { //checkea en el Switch Button es verdadero para poder ejecutar la voz
                    String Text2Speech_String = ejercicioName;
                    ttsManager.initQueue(Text2Speech_String);//Text2Speech method of ttsManager
                }
                //Establecer el valor del ProgressBar en 0
                progressBar.setProgress(0);
                //Generar un Intent para llevar al siguiente ejercicio
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from the next exercise does not return to this
                // pause screen.
                finishAffinity();
            }
        }.start();

        //Back button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                new DialogCerrarRutina(Pause_4.this);
                //Oculta el gif
                gifImageView.stopAnimation();
                //Detiene el cuantaregresiva
                isPaused = true;
            }
        });
        //Share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                //Oculta el gif
                gifImageView.stopAnimation();
                //Detiene el cuantaregresiva
                isPaused = true;
                //Share Code
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continue button
        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Text2Speech goes here
                //Voz
                if (sharedPref.getBoolean("voz",true)) { //checkea en el Switch Button es verdadero para poder ejecutar la voz
                    String Text2Speech_String = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text2Speech_String);//Text2Speech method of ttsManager
                }
                //Inicia el gif
                gifImageView.startAnimation();
                //Iniciar el CountDownTime
                isPaused = false;
                isCanceled = false;
                // Resuming makes a fresh timer from the saved remaining time, not the full
                // duration. Both flags are cleared first, because a timer that sees either flag
                // set cancels itself on its first tick.
                long milliseconds = timeRemaining;
                long interval = 100; // cada cuantos milisegundos se quiere actualizar los cambios en el CountDownTime
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, interval) {
                    public void onTick(long millisUntilFinished) { //es para actualizara cada intervalo
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage as the first timer. It still divides by the full
                            // duration, so a resumed countdown continues from the bar position
                            // where it stopped instead of refilling to 100.
                            int progress = (int) ((millisUntilFinished ) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {

                            cancel();
                        }
                    }
                    //Que ocurre cuando el CountDownTime ha llegado a cero:
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) { //checkea si en el Switch Button es verdadero para poder ejecutar el pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) { //checkea en el Switch Button es verdadero para poder ejecutar la voz
                            String Text2Speech_String = ejercicioName;
                            ttsManager.initQueue(Text2Speech_String);//Text2Speech method of ttsManager
                        }
                        //Establecer el valor del ProgressBar en 0
                        progressBar.setProgress(0);
                        //Generar un Intent para llevar al siguiente ejercicio
                        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pause button
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    //Voz
                if (sharedPref.getBoolean("voz",true)) { //checkea en el Switch Button es verdadero para poder ejecutar la voz
                    String Text2Speech_String = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text2Speech_String);//Text2Speech method of ttsManager
                    }
                }
        });

        //Left button
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Code here executes on main thread after user presses button
                // Text2Speech goes here
                isPaused = true;
                isCanceled = true;
                //Text2Speech
                if (sharedPref.getBoolean("voz",true)) { //checkea en el Switch Button es verdadero para poder ejecutar la voz
                    String Text2Speech_String = ejercicio0Name;
                    ttsManager.initQueue(Text2Speech_String);//Text2Speech method of ttsManager
                }
                //Intent to go to the previous exercise
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Here only this screen is finished, unlike the timer finishing, which also clears
                // the activities below it.
                finish();
            }
        });

        //Right button
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set for the same reason as the left button: the old timer must
                // not fire onFinish and open the next exercise a second time.
                isPaused = true;
                isCanceled = true;
                // Text2Speech goes here
                if (sharedPref.getBoolean("voz",true)) { //checkea en el Switch Button es verdadero para poder ejecutar la voz
                    String Text2Speech_String = ejercicioName;
                    ttsManager.initQueue(Text2Speech_String);//Text2Speech method of ttsManager
                }
                //Intent
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* INTERSTITIAL AD #start. first, an interstitial ad object is instantiated
        and this activity is listening for various ad events*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // adListener starts monitoring of the ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Task to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }
        });
        // Request new interstitial ad (the one to be displayed at the end of the circuit first loads)
        requestNewInterstitial();
        /* INTERSTITIAL AD #end */
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted every time the screen becomes visible again, even while the
        // countdown remains paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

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
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_4.this);
        //Oculta el gif
        gifImageView.stopAnimation();
        //Detiene el timer
        isPaused = true;
    }

    // Interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()// The request for the ad is generated
                .addTestDevice(DEVICE_ID) // test device id (so test ads are served on that device)
                .build();
        mInterstitialAd.loadAd(adRequest); //adReq() gets assigned to mInterstitialAd()
    }

    /* BANER BOTTOM ADD #start. This is the plain ad that runs at bottom, setUpBottomBanner()
       has the AdRequest object and is loaded through a .loadAd() method and retrieved via
       ad_view stored on mBottomBanner */

    private void setUpBottomBanner() {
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

    /* BOTTOM AD #end
	   Additional methods needed to be added to the Activity that uses an ad view */

    @Override
    public void onResume() {
        super.onResume();
        // The null checks keep these lifecycle calls from failing if the layout has no banner
        // view.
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
    /* BOTTOM AD #end */

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);//this is the Dialog box
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            /*Botón Back del cuadro de diálogo */
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not restart the countdown. isPaused stays true, so
                    // the timer stays stopped until the Continue button is pressed.
                    dialog.dismiss();
                }
            });
            /*Botón Salir*/

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));

                    //INTERSTITIAL AD
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //What to do once is subscribed
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so that it cannot open the next exercise while the user
                    // is leaving the routine.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            /*Botón Continuar del cuadro de diálogo */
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
