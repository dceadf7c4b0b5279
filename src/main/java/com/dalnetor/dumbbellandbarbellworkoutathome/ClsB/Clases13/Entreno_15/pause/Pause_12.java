/*
 * Runs a 60-second rest countdown before one fixed exercise, showing its name, an animated GIF
 * read from the app assets, a second counter and a draining progress bar. When the count ends it
 * can whistle and speak the exercise name, then opens the next exercise screen and closes the
 * affinity's activities. Buttons pause, resume, skip back or forward, share, open details or info,
 * and leave through a confirm dialog. The timer callbacks, buttons and lifecycle methods share
 * isPaused, isCanceled and timeRemaining. A running timer stops itself on the first tick after
 * either flag is set, and resuming starts a fresh timer from the last remaining time. Banner and
 * interstitial ads are loaded unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then used to queue spoken text for pause, resume, skip
     * and finish events.
     */
    private TTSManager ttsManager = null;

    // shared object
    private SharedPreferences sharedPref;

    /**
     * Shows the whole seconds left, updated on each tick while the countdown runs.
     */
    private TextView textView;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base that turns remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;

    /**
     * Set by every button that leaves or interrupts the countdown; a running timer cancels itself
     * on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good (skip or exit), so a tick from the old timer cancels it
     * and onStop does not plan a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //PUBLICIDAD ADMOB
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the interstitial and banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that stores subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for a product id, or false when the id was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseToken, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(purchaseToken, value);
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous-exercise name and the current name use the same string resource, so both
        // skip buttons speak the same name.
        ejercicio0Name = getResources().getString(R.string.barra_m7_17);
        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";

        //ESTABLECER NOMBRE DEL EJERCICIO EN EL TITULO
        TextView txtEjercicio = (TextView) findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset is ignored, leaving the image view empty while the
        // rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
        }

        //LOGO
        ImageView icono = (ImageView) findViewById(R.id.ejer12);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //DETENER LA ANIMACION DEL GIF Y ENVIAR S AOTRA ACTIVIDAD CON TODA LA
                //INFORMACION DEL EJERCICIO A REALIZAR
                gifImageView.stopAnimation();
                // Pausing here makes the running timer cancel itself on its next tick; since
                // isPaused is already true, onStop will not plan a resume, so the user resumes
                // with the continue button on return.
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // PUBLICIDAD BANNER ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading it; the nested
        // biyearly and yearly checks run only when monthly is already true and just hide the
        // banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Mensual
            //ESCONDER PUBLICIDAD BANNER
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //Semesral
                //ESCONDER PUBLICIDAD BANNER
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //Anual
                    //ESCONDER PUBLICIDAD BANNER
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            //CARGAR PUBLICIDAD BANNER
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // LEER OPCIONES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 60 seconds, so the timer below starts at 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turns the bar half a turn so its filled part shrinks from the opposite end as the value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milisteiniger= duration * 1000;

        //DIALOGO INFO FRASES INICIO CARGAR DATOS EJERCICIO
        ImageView bDialogo = (ImageView) findViewById(R.id.buttonInfoClases);
        bDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing stops the countdown while the info dialog is open; constructing the
                // dialog is the whole action, and no reference to it is kept.
                isPaused=true;
                // DIALOGO ABIERTO
                DialogInfoClase9Entreno8 cdd = new DialogInfoClase9Entreno8(Pause_12.this);
            }
        });

        // COUNTDOWN TIMER
        countDownTimer = new CountDownTimer(milisteiniger, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100: with duration 60 the divisor is 600, so 45000
                    // ms gives 75 and 60000 ms gives 100.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved only on unpaused ticks, so after a pause it holds the time from the
                    // last tick that actually displayed.
                    timeRemaining = millisUntilFinished;
                }
                else{
                    // Pausing never cancels the timer directly; the timer cancels itself here, so
                    // up to one 100 ms tick can pass before it stops.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when never saved, so sound
                // and speech are on unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    // play start sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { //Si el switch de la voz está encendido
                    //TEXTOS VENTANA DE PAUSA DE LA ACTIVIDAD
                    String texto_pausa = ejercicioName;
                    ttsManager.initQueue(texto_pausa);
                }
                progressBar.setProgress(0);
                //GO TO NEXT ACTIVITY (MainActivity12) - SIGUIENTE EJERCICIO
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same
                // affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //BOTON DE CERRAR
        ImageView bcerrar = (ImageView) findViewById(R.id.buttonClose);
        bcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog pauses the countdown; its continue and close buttons only
                // dismiss it, so the timer stays stopped until the resume button is pressed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //BOTON PARA EL COMPARTIR REDES SOCIALES
        ImageView bshare = (ImageView) findViewById(R.id.buttonShare);
        bshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the share chooser opens, so it does not run out
                // while the user is in another app.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        //CONTINUAR
        ImageView bcontinuar = (ImageView) findViewById(R.id.continuar);
        bcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) { //Si el switch de la voz está encendido
                    //TEXTOS VENTANA DE SIGUIENTE
                    String texto_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto_continuar);
                }
                // Clearing both flags lets the new timer's ticks run; without clearing isCanceled
                // the new timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // Resumes from the last running tick, not from the full duration. The paused timer
                // is cancelled first, so this new timer takes over the countdown.
                long milisteiniger = timeRemaining;
                // COUNTDOWN TIMER
                if (countDownTimer != null) {
                    // Cancels any timer still alive, for example when resume is pressed while the
                    // count is already running, so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisteiniger, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full duration as the base, so the bar picks up at the point
                            // it had reached, such as 30000 ms showing 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //TEXTOS VENTANA DE PAUSA DE LA ACTIVIDAD
                        if (sharedPref.getBoolean("pito", true)) {
                            // play start sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto_pausa = ejercicioName;
                            ttsManager.initQueue(texto_pausa);
                        }
                        progressBar.setProgress(0);
                        //GO TO NEXT ACTIVITY (MainActivity12) - SIGUIENTE EJERCICIO
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same end step as the first timer: signal, speak, reset the bar, then
                        // open the next exercise and close the affinity.
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSE
        ImageView bstop = (ImageView) findViewById(R.id.pausa);
        bstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, with timeRemaining keeping the last shown value.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) { //Si el switch de la voz está encendido
                    //TEXTOS VENTANA DE PAUSA
                    String texto_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto_pause);
                }
            }
        });

        //DESPLAZAR IZQUIERDA
        ImageView bleft = (ImageView) findViewById(R.id.left);
        bleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop, which runs as this screen goes away,
                // from scheduling a resume.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { //Si el switch de la voz está encendido
                    //TEXTOS VENTANA DE PAUSA DE LA ACTIVIDAD ANTERIOR
                    String texto_previo = ejercicio0Name;
                    ttsManager.initQueue(texto_previo);
                }
                //GO TO PREVIOUS ACTIVITY EJERCICIO
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes when moving
                // back.
                finish();

            }
        });

        //DESPLAZAR DERECHA
        ImageView bright = (ImageView) findViewById(R.id.right);
        bright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit pattern as the left button, but it goes forward to the same screen the
                // finished countdown opens.
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { //Si el switch de la voz está encendido
                    //TEXTOS VENTANA DE PAUSA
                    String texto_siguiente = ejercicioName;
                    ttsManager.initQueue(texto_siguiente);
                }
                //GO TO NEXT ACTIVITY 12 - SIGUIENTE EJERCICIO
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // INICIO PUBLICIDAD INTERSTICIAL ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {
        }

        // Requests a new ad after each close, so a later exit can show an ad that is already
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Request new Interstitial
        requestNewInterstitial();
        //FIN PUBLICIDAD INTERSTICIAL ADMOB

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the countdown restarts from
            // timeRemaining and the resume phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused and marked for resume; one the
        // user paused, skipped or exited is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, so no tick or finish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks for confirmation through
        // the exit dialog.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void requestNewInterstitial() {

        // The request marks the given device as a test device; the load result is only used
        // through the listener set in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //CARGA BANNER ADMOB PUBLICIDAD
    private void setUpBottomBanner() {
        final AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is set after loadAd, and both of its callbacks are empty, so loading works
        // the same with or without it.
        mBottomBanner.loadAd(bottomAdRequest);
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
        // The banner view comes from findViewById in onCreate; the null checks in these three
        // lifecycle methods skip the forwarding when that view is absent.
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

    //SALIR DE LA RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitar titulo
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //layout del dialog

            //BOTON CERRAR
            ImageView btnCerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);

            //BOTON SALIR DE LA RUTINA
            Button btnSalirRutina =(Button) dialog.findViewById(R.id.buttonSalir);

            //BOTON SALIR DE CONTINUAR RUTINA
            Button btnContinuarRutina =(Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen before this one finishes.
                    Intent i1 = new Intent(Pause_12.this.getApplicationContext(), Clase13ActivityEntreno15.class);
                    startActivity(i1);
                    //ACTIVAR LA PUBLICIDAD SI EL USUARIO NO ESTA SUSCRITO
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Mensual
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //Semestral
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId); //Anual
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so a tick from the paused timer stops it and
                    // onStop does not plan a resume before finish completes.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
