/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and an animated GIF read
 * from the app assets, counts down 35 seconds with a progress bar and a seconds label, and plays
 * spoken cues through TTSManager when the "voz" setting allows it. When the countdown ends it
 * opens Pause_2 and closes itself. Every timer checks the shared isPaused and isCanceled flags on
 * each tick and saves timeRemaining, so resuming builds a fresh timer from that saved value.
 * onStop and onStart use resumeOnStart to pause and resume a running countdown across the screen
 * going to the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Cleared by the resume handler only; several buttons stop the animation when they pause the
     * countdown.
     */
    private GifImageView gifImageView;

    /**
     * Texts for the current exercise: its name, description, GIF asset file name, video id and the
     * name of the next exercise, which is spoken before the pause screen opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;
    /**
     * Default shared preferences holding the "voz" (spoken cues) and "pito" (whistle) settings,
     * both treated as on when absent.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private file, separate from the default preferences in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get the state of subscription from sharedPreferences
    public boolean getSubscribeItemValueFromPref(String itemID){
        return getPreferenceObject().getBoolean(itemID,false);
    }

    //save the state of subscription to sharedPreferences
    public void saveSubscribeItemValueToPref(String itemID, boolean value){
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemID,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is used in portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        ejercicioNext= getResources().getString(R.string.man_m8_7);


        final ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        //Nombre del Ejercicio
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Configurar el GIFImage

        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        try {

            // The GIF bytes are loaded whole into memory before the animation starts; if the asset
            // can't be read, the exception is swallowed and the view stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
            //Error al cargar
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView icon1 = findViewById(R.id.ejer1);
        icon1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button_info = (LinearLayout)findViewById(R.id.info);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses through the flag, so the countdown stops on its next tick. Because
                // isPaused is already true when onStop runs, returning from the detail screen
                // leaves the timer paused until the user presses resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String tiempoIdDouble = "35";
        // Parses "35", so duration becomes 35 seconds.
        int tiempo_id_2 = Integer.parseInt(tiempoIdDouble);

        duration = tiempo_id_2;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the object is all that is done with it here; the countdown is paused
                // through the flag.
                DialogInfoGiantSet dialogCerrarRutina = new DialogInfoGiantSet(MainActivity1.this);
            }
        });

        /** Anuncios **/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is stored as true. The nested biyearly and
        // yearly checks only hide it again. When the monthly flag is false, the banner loads
        // whatever the other flags say.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else{
            setUpBottomBanner();
        }

        /*** FIN DE ANUNCIOS ***/

        ImageView btnReanudar = findViewById(R.id.continuar);
        btnReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToRemaining = timeRemaining;
                // Cancels any earlier timer first, so two timers never tick at once and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by setting a flag
                        // that the timer checks on its next tick, within about 100 ms, and it then
                        // cancels itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" +millisUntilFinished/1000);
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the value falls to 0 as time runs out.
                            int tickCount = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(tickCount);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                //Voz de "Continuar"
                if(sharedPref.getBoolean( "voz", true)) {
                    String max = getResources().getString(R.string.sn_weiter);// Cargo los recursos del texto
                    // ttsManager is set later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(max);
                }
            }
        });

        ImageView btnPausar = findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Realizar acción para "Descanso"
                if(sharedPref.getBoolean( "voz", true)) {
                    String max = getResources().getString(R.string.sn_pause);// Cargo los recursos del texto
                    ttsManager.initQueue(max);
                }
                // The timer is not cancelled here; it stops itself on its next tick because this
                // flag is set.
                isPaused = true;
            }
        });

        ImageView flechaIzquierda = findViewById(R.id.left);
        flechaIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // isCanceled is set as well, so onStop will not arrange an automatic resume while
                // the dialog is open.
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView flechaDerecha = findViewById(R.id.right);
        flechaDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the running timer on its next tick. Unlike onCountdownFinish, this
                // activity is not finished, so it stays on the back stack under the pause screen.
                isPaused = true;
                isCanceled = true;

                // Anunciar la pausa y el siguiente ejercicio
                if(sharedPref.getBoolean( "voz", true)) {
                    String pause = getResources().getString(R.string.pausa);// Cargo los recursos del texto
                    String ejerciciosig = ejercicioNext;// Cargo los recursos del texto
                    ttsManager.initQueue(pause+ejerciciosig);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
            }
        });


        // cerrar rutina
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // botón compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                // Pauses first, so the countdown does not run while the system share chooser
                // covers the screen.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // temporizador
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // Created after all listeners are installed but before the first timer starts, since both
        // the timer's end and the buttons queue speech through it.
        ttsManager = new TTSManager();//Llamando el TTSManager ()
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms; the 100 ms interval means the label and bar update about ten times
        // a second.
        long timeToCountDown = duration * 1000;
        countDownTimer = new CountDownTimer(timeToCountDown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same stop-on-flag rule as the resume timer, so pausing before the first tick
                // also stops this timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" +millisUntilFinished/1000);
                    int tickCount = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(tickCount);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /** ANUNCIOS INTERSTICIALES */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloads a new ad each time one is closed, so the exit dialog finds a fresh ad to show.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener(){
            @Override
            public void onAdClosed() { requestNewInterstitial(); }
        });

        // Preloads the first interstitial when the screen opens, before the exit dialog can need
        // it.
        requestNewInterstitial();

        /** FIN DE ANUNCIOS INTERSTICIALES */
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so resuming after the background also rebuilds
            // the timer from timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is running; a countdown the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so the countdown stops
            // right away.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so Back shows the exit dialog and pauses instead of closing the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // POP-UP PARA CONFIRMAR "SALIR"

    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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

                    //Muestra la página de Inicio de Rutinas
                    Intent intent = new Intent ( getApplicationContext() , Clase13ActivityEntreno5.class );
                    // The start screen is opened before the interstitial is shown and this
                    // activity finishes.
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }

                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled, so any timer still ticking stops and onStop
                    // does not set resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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



    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value on it.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean( "pito", true)) {
            // Whistles only when the "pito" setting is on or missing.
            SoundPool.playWhistle(getApplicationContext()); //Play sound
        }

        // pasar a la pantalla de pausa
        if (sharedPref.getBoolean( "voz", true)) {
            String pause = getResources().getString(R.string.pausa);// Cargo los recursos del texto
            String ejerciciosig = ejercicioNext;// Cargo los recursos del texto
            // Speaks the pause word followed straight away by the next exercise's name, with
            // nothing added between them.
            ttsManager.initQueue(pause + ejerciciosig);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finishing keeps this exercise off the back stack, so Back from the pause screen does not
        // return to a completed countdown.
        finish();

    }

    /** CONFIGUACION DE ANUNCIOS */

    private void setUpBottomBanner() {

        // Each banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener changes no state.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // The banner follows this activity's lifecycle; the null checks guard the case where the
        // view was never found.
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

    /** CONFIGUACION DEL ANUNCIOS INTERSTICIALES */

    private void requestNewInterstitial(){
        // Each call builds a new request with the same test device and loads it into the one
        // interstitial instance.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice (DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
