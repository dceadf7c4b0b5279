/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a text view and a progress bar, and at the end plays a whistle
 * and speaks the exercise name according to user preferences before opening M4. The info, pause,
 * share, close and back controls set the shared isPaused or isCanceled flags, which the running
 * timer checks on each tick so it can cancel itself, while timeRemaining keeps the last count. The
 * continuar button starts a fresh timer from that remainder, and onStop and onStart reuse that
 * path to resume after the app returns. Stored subscription flags decide whether a banner ad loads
 * and whether leaving through the close dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode. Both helpers open the same MyPrfDB file, which holds the
     * subscription flags apart from the default preferences used for the sound switches.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription counts
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    /**
     * commit() writes the value synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId,value).commit();
    }

    //contenido ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;


    //Admobs
    //test
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //TIEMPO
    //TTS
    private TTSManager ttsManager = null;
    //timer para tiempo y progress bar
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress math in both timers, so changing it
     * changes both the start time and how the bar fills.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that leaves the exercise or covers it. The timer's next tick sees it
     * and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set only when moving to another exercise or leaving the routine, so that onStop does not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. A resumed run starts from this value,
     * so it restarts within one 100 ms tick of where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running timer, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        //BOTON INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the dialog makes the running timer cancel itself on its next
                // tick. Nothing here resumes it, so the user must press continuar afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(P4.this);
            }
        });


        //DATOS EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z51);

        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        // Asset file name. It is read below as raw bytes for the GIF view and also passed on to
        // the detail screen.
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //cargar el gif
        try {
            //getAsset
            InputStream assetStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array rather
            // than a stream.
            byte[] ba = IOUtils.toByteArray(assetStream);
            gifImageView.setBytes(ba);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        //INFO TAB
        //ICONO ejercicio
        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //IMAGEN rutina
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        //datos del dialogo INFO - PLAY
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        //INFO LISTENER
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The extras are keyed titulo, desc, gif and video; the receiving screen has to
                // read the same keys.
                Intent myIntent = new Intent(P4.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);
            }
        });


        // ANUNCIO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored as true, the banner is hidden and never
        // loaded. Otherwise an ad request is sent to it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        //TIEMPO
        //TEXTO PAUSA
        TextView texto_pausa = findViewById(R.id.textPausa);
        texto_pausa.setText(R.string.preparate);

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string constant, so duration is 40 and startTime below becomes 40000 ms.
        final String s_data = "40";
        duration = Integer.parseInt(s_data);

        // get views
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink toward the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        /**
         * INICIALIZACION TextToSpeech
         */
        ttsManager = new TTSManager();
        // The engine is initialised before the timer starts, so the initQueue calls from onFinish
        // and from the buttons have it ready.
        ttsManager.init(this);

        //tiempo de cuenta atras
        long startTime = duration * 1000;

        /**
         * INICIO COUNTDOWN TIMER
         */

        countDownTimer = new CountDownTimer(startTime, 100) {

            // Each 100 ms tick either cancels the timer when a flag is set or updates the display.
            // For example, 20000 ms left shows 20, and 19950 ms shows 19, because integer division
            // drops the fraction.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the full time to 100 and zero to 0. With 40 s
                    // the divisor is 400, so 20000 ms left gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //tiempo restante para despues de la pausa
                    timeRemaining = millisUntilFinished;
                }

            }

            // Plays the enabled cues, clears the bar and opens M4. finishAffinity also closes the
            // activities beneath this one in the task that share its affinity.
            public void onFinish() {
                //si el interruptor esta activo hacer lo que indique la preferencia
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //si el interruptor esta activo hacer lo que indique la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);

                    Intent myIntent = new Intent(P4.this, M4.class);
                    startActivity(myIntent);
                    overridePendingTransition(0, 0);
                    finishAffinity();

            }
        };

        // On first launch resumeOnStart is still false, so onStart only restarts the GIF and this
        // timer keeps running.
        countDownTimer.start();


        //FIN CUENTA ATRAS


        //BOTON CERRAR ***********************************
        //DIALGO CERRAR RUTINA
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the confirm dialog and pauses the timer, the same as the
                // back button.
                new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //COMPARTIR
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through a chooser. The timer is paused first and
                // stays paused when the user comes back.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //CONTINUAR************************************************
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //si el interruptor esta activo hacer lo que indique la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the sn_weiter string when voice is on.
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Resume timer con el tiempo remaining a traves de la variable timeRemaining
                long startTime = timeRemaining;

                // The old timer is cancelled so two timers cannot run together, each writing
                // timeRemaining and each opening M4 when it finishes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from
                // timeRemaining. Progress still divides by the full duration, so resuming at 20000
                // ms puts the bar back at 50 rather than refilling it.
                countDownTimer = new CountDownTimer(startTime, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //tiempo restante para despues de la pausa
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P4.this, M4.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };

                countDownTimer.start();
                //Fin Reiniciar Cuenta Atras
            }
        });






        //PAUSA*************************************************
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused lets the next tick cancel the timer, and
                // timeRemaining keeps the count for continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                //si el interruptor esta activo hacer lo que indique la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the sn_pause string when voice is on.
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }


            }
        });


        //IR AL EJERCICIO ANTERIOR************************************
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the pending tick cancels the timer and onStop does not arm
                // a resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                //si el interruptor esta activo hacer lo que indique la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Opens M3 with no transition animation. finish() closes only this screen, unlike
                // the finishAffinity used when the timer ends.
                Intent myIntent = new Intent(P4.this, M3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //IR AL SIGUIENTE EJERCICIO************************************
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead cancels the timer in the same way as going back, then opens M4 as
                // if the countdown had finished.
                isPaused = true;
                isCanceled = true;

                //si el interruptor esta activo hacer lo que indique la preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent myIntent = new Intent(P4.this, M4.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // ADMOBS
        /// Configurando un listener al intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created for every user. Only the close dialog's exit path decides
        // whether it is shown.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Pide un nuevo intersticial despues de que se cierre el actual
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar un nuevo anuncio
                requestNewInterstitial();
            }
        });
        // Carga un anuncio
        requestNewInterstitial();


    }


    //PLAY GIF cuando comienza
    @Override
    protected void onStart() {
        super.onStart();
            // Restarts the GIF that onStop halted.
            gifImageView.startAnimation();
        // performClick reuses the continuar handler, so an automatic resume also speaks the resume
        // cue and builds a fresh timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //STOP GIF cuando sale de app
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running arms the resume. A run the user paused stays paused
        // when the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here rather than waiting for its next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //CERRAR DIALOG ****************************************************
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);

            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //BOTON CERRAR
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the timer paused; resuming needs the continuar button on
                    // the screen.
                    dialog.dismiss();
                }
            });

            //BOTON SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities that share this one's affinity and opens
                    // Clase6Nivel2Entreno18. The interstitial is shown only when the monthly
                    // subscription flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops onStop from arming a resume while the screen goes away.
                    isCanceled = true;

                }
            });

            //BOTON CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }
    //FIN CERRAR DIALOG ***************************************************

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving and pauses the timer the same way as the
        // close button.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }




    // Request nuevo intersticial.
    private void requestNewInterstitial() {
        // Each request lists DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    // Configurando el Bottom Banner
    private void setUpBottomBanner() {
        AdRequest bannerRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only from onCreate, and only when the monthly subscription flag is false, so
        // subscribers never request a banner.
        mBottomBanner.loadAd(bannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }
        });
    }


    //estados del banner
    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's. The null check covers a layout where
        // findViewById found no banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Called when leaving the activity
        if (mBottomBanner != null) {
            // Pausing the banner when the activity pauses matches the resume call in onResume.
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner with the activity frees it once the screen is gone.
            mBottomBanner.destroy();
        }
    }


}
