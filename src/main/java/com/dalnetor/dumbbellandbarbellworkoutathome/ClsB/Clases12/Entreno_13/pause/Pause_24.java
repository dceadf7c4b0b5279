/*
 * Runs a 60-second rest countdown before the next exercise screen, showing that exercise's name
 * and GIF and, when enabled, speaking cues and playing a whistle. onCreate wires a CountDownTimer
 * whose ticks update a seconds label and a rotated progress bar, plus buttons to pause, continue,
 * skip back or forward, share, show info or open the exit dialog. Pausing works through the shared
 * isPaused and isCanceled flags, which each tick checks before cancelling its own timer. The
 * continue button rebuilds the timer from timeRemaining, and onStop/onStart use resumeOnStart to
 * freeze and resume it. An ad banner appears unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity{

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //  ---------------------PARA LA PAUSA Y TIMER----------------------------------------------
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; every tick reads it and cancels the running
     * timer, so the countdown stops within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for good (skip buttons or exit dialog), so ticks stop and onStop
     * does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown; onStart clears it and replays the
     * continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; also the divisor base for the progress value computed in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when absent.
     */
    private SharedPreferences sharedPref;
    // BANNERS
    private AdView mBottomBanner;
    /**
     * ejercicio0Name is spoken when skipping back, ejercicioName when the rest ends or on skipping
     * forward; ejercicioDesc, ejercicioGif and ejercicioVideo go to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    //  ---------------------PARA LA PAUSA Y TIMER----------------------------------------------
    //-----------------para que sea permanente la subscripcion SINO ELIMINAR TODO LO DE ABJ------------------
    public static final String PREF_FILE= "MyPrfDB";
    //get preference object
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //get prefrence edit object
    private SharedPreferences.Editor getPreferenceEditObject(){
        // Opens the same private file as getPreferenceObject and returns a fresh editor on each
        // call.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //get boolean value from the sharedPreference
    public boolean getSubscribeItemValueFromPref(String key){
        // A key never written reads as false, so a missing subscription flag means "not
        // subscribed".
        return getPreferenceObject().getBoolean(key, false);
    }
    //save boolean value to sharedPreference
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously on the calling thread and returns once the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //-----------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // ---------------------PARA LA PAUSA Y TIMER----------------------------------------------
        //Esta linea te bloquea la rotacion de las pantallas para no tener que escribir codigo
        //extra en el AndroidManifest.xml
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every findViewById below depends on this layout, so it must be set before any of them.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ---------------------NOMBRES DEL MONITOR----------------------------------------------
        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        // Same resource as ejercicio0Name, so skipping back and forward announce the same text
        // here.
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        // Name of a file in the app's assets folder, loaded as raw bytes below.
        ejercicioGif = "barra_m8_2.gif"; //para colocar el gif con los asstes
        // Sent to the detail screen under the "video" extra.
        ejercicioVideo = "ePEQpEVbALU";
        // ---------------------FIN NOMBRES DEL MONITOR----------------------------------------------
        //-------------------------------------EJER CENTRAL--------------------------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText ( ejercicioName );

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to GifImageView; if opening or
        // reading throws IOException, the view is left without an image and the countdown still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //-------------------------------------EJER CENTRAL--------------------------------------------------------------
        //-------------------------------------IMAGEN
        ImageView imagen = findViewById(R.id.ejer24);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all its visible pixels in the red colour
        // resource.
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        //-------------------------------------clases
        ImageView clases = findViewById(R.id.image);
        clases.setImageResource(R.drawable.clases_b_09);


        //-------------------------------------IMAGEN

        final String title = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Freezes the GIF and countdown, then opens DetailActCls with the exercise's title,
        // description, GIF file name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DETALLES DEL EJERCICIO
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });
        // ---------------------PARA QUITAR LOS COMERCIALES%----------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false or absent is an ad requested.
        boolean isSubscribed=getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if(isSubscribed){
            //HIDE THE AD
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            //set up Ad
            setUpBottomBanner();
        }
        // ---------------------FIN PARA QUITAR LOS COMERCIALES%----------------------------------------------

        // ---------------------PAUSA----------------------------------------------
        // TEXTO DE PREPARADO!
        TextView txt = findViewById(R.id.textPausa);
        // Shows the "get ready" text above the countdown.
        txt.setText(R.string.preparate);


        // TEXT TO SPEECH PARA SONIDOS y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // TIMER
        duration = Integer.parseInt("60");
        // Rotated 180 degrees so that the shrinking progress value, which falls from full to 0 as
        // time runs out, is drawn from the opposite side.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Iniciar voz
        ttsManager = new TTSManager();
        // The same TTSManager instance speaks every cue on this screen through initQueue.
        ttsManager.init(this);

        // Activar timer
        final long millisInFuture = duration * 1000;

        // BUTON DETALLES
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown, then builds the info dialog for this workout.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DETALLES EJERCICIO
                new DialogInfoClase9Entreno5(Pause_24.this);

            }
        });

        // Ticks every 100 ms over millisInFuture, which is 60 * 1000 = 60000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer cannot be paused from outside, so it cancels itself here on the first
                // tick after a flag is set; timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors: 59999 ms shows "59", and 999 ms shows "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0.
                    int cuenta = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(cuenta);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Whistle plays unless the "pito" switch has been stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                // Announces the next exercise, which is this screen's exercise name.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity; the MainActivity24 just started sits above and stays open.
                finishAffinity();

            }
        }.start();

        // ---------------------FIN PAUSA----------------------------------------------
        // ---------------------CERRAR ES COMO LA PAUSA----------------------------------------------
        // BUTON CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; choosing to continue there only dismisses it, so the
        // countdown stays paused until the continue button is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ---------------------FIN CERRAR ES COMO LA PAUSA----------------------------------------------
        // ---------------------COMPARTIR ES COMO LA PAUSA----------------------------------------------

        // BUTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store link through the system chooser; the
                // countdown is paused first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // ---------------------FIN COMPARTIR ES COMO LA PAUSA----------------------------------------------
        // ---------------------CONTINUAR----------------------------------------------
        // BUTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Says the "continue" cue when voice is on before resuming the GIF and countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                 // Both flags must be cleared before the new timer starts, or its first tick would
                 // cancel it straight away.
                 isPaused = false;
                isCanceled = false;
                // continuar cuenta regrasiva

                if (countDownTimer != null) {
                    // Cancels whatever timer is still referenced, so two timers never tick and
                    // navigate at once.
                    countDownTimer.cancel();
                }
                // Resumes from the last unpaused tick value; the tick and finish logic repeat
                // those of the first timer, ending in MainActivity24.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int cuenta = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(cuenta);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // ---------------------FIN CONTINUAR----------------------------------------------
        // ---------------------PAUSA----------------------------------------------
        // BUTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSA
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it and cancels itself on its
                // next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);

                }
            }
        });
        // ---------------------FIN PAUSA----------------------------------------------
        // ---------------------ATRASTODASBOTTON----------------------------------------------
        // BUTON ATRASTODASBOTTON
        ImageView atrasTodaSBotton = findViewById(R.id.left);
        atrasTodaSBotton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both flags are set so the old timer stops and onStop does not schedule a resume
                // after the switch.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Goes to the previous exercise screen with no transition animation and finishes
                // only this activity.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // ---------------------FIN ATRASTODASBOTTON----------------------------------------------
        // ---------------------ADELANTESTODABOTON----------------------------------------------
        // BUTON ADELANTESTODABOTON
        ImageView adelanteTodaSBoton = findViewById(R.id.right);
        adelanteTodaSBoton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                // Skips the rest and goes straight to the next exercise screen, finishing only
                // this activity.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // ---------------------FIN ADELANTESTODABOTON----------------------------------------------
    }

    // START GIF
    @Override protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // Set only when onStop interrupted a running countdown; replaying the continue click
        // restarts the timer from timeRemaining and also speaks the continue cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // STOP GIF
    @Override protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running; a countdown already paused by the user stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ---------------------PARA QUITAR LOS COMERCIALES%----------------------------------------------
    private void setUpBottomBanner(){
        // Builds an ad request with the test device id, then loads it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events trigger nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() { }
        });}


    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate even when subscribed, so this runs whenever the view
        // exists, hidden or not.
        if(mBottomBanner!=null){
            mBottomBanner.resume();}

    } @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();}
    } @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if(mBottomBanner!=null){
            mBottomBanner.destroy();}
    }


    // ---------------------FIN PARA QUITAR LOS COMERCIALES%----------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Constructing the object builds and shows the dialog; its buttons act on this activity's
         * fields.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog cerrarclase = new Dialog(context);
            cerrarclase.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            cerrarclase.setCancelable(true);
            cerrarclase.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cerrarclase.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageCerrar = cerrarclase.findViewById(R.id.buttonCerrar);
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    cerrarclase.dismiss();
                }});

            Button btncancelar = cerrarclase.findViewById(R.id.buttonSalir);
            btncancelar.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {
                    // Marks the rest as cancelled so no later tick or onStop resumes the timer,
                    // then finishes and opens the routine's Clase12ActivityEntreno13 screen.
                    isCanceled = true;
                    Pause_24.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno13.class);
                    startActivity(intent);
                }});
            Button btncontinuar = cerrarclase.findViewById(R.id.buttonContinuar);
            // Only dismisses the dialog; the countdown resumes through the screen's continue
            // button.
            btncontinuar.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {
                    cerrarclase.dismiss();
                }});
            cerrarclase.show();

        }
    }
}
