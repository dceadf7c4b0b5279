/*
 * Runs one timed superset exercise screen: it shows the exercise GIF, title and tool icon, counts
 * down 35 seconds with a number and a ring progress bar, then opens the next pause screen. One
 * CountDownTimer drives the display. The pause, info, share and close actions only set isPaused;
 * the next tick then cancels the timer, and timeRemaining keeps the last value so the continue
 * button can build a fresh timer from there. The preference keys "voz" and "pito" switch the
 * spoken cues and the whistle on or off. Banner and interstitial ads show unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Name of the preferences file that holds subscription flags as booleans keyed by item ID;
     * mode 0 passed with it is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    /**
     * Gives false for an item that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemID){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(ItemID,false);
    }

    public void saveSubscribeItemValueToPref(String ItemID, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(ItemID, value);
        // commit() writes the file synchronously before returning, unlike apply().
        editor.commit();
    }

    /**
     * Exercise length in seconds, and the base of the progress divisor in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * If either flag is set, the next timer tick cancels the timer instead of updating the views;
     * isCanceled also marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    //para abrir la actividad details
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    //para abrir pause
    String ejercicioNext;
    //para poder pintar el gif
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Datos del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        // Asset file name, read from the assets folder below and also passed to the details screen
        // under the key "gif".
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";
        //para abrir la actividad Pause
        ejercicioNext = getResources().getString(R.string.barra_m6_6);

        //Pintar la imagen de cada clase
        ImageView image_clase = (ImageView) findViewById(R.id.image);
        image_clase.setImageResource(R.drawable.clases_b_07);

        //Pintar el titulo de cada clase
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //pasar al activity de details
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener capture these values.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Pintar la imagen de cada ejercicio a realizar
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view; if it can't be opened, the
        // view stays blank and the rest of the screen still runs.
        try {
            InputStream ip = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ip);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Para las herramientas
        ImageView imagen_herramientas = (ImageView) findViewById(R.id.ejer13);
        imagen_herramientas.setImageResource(R.drawable.ic_tool_8);


        //Para abrir la actividad details de cada ejercicio
        LinearLayout iconInfo = (LinearLayout) findViewById(R.id.info);
        // The timer is paused before details open. On return it stays paused until continue is
        // tapped, because onStop only schedules a resume when the countdown was running.
        iconInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent details = new Intent(MainActivity13.this, DetailActCls.class);
                details
                        .putExtra("titulo", titu)
                        .putExtra("desc", des)
                        .putExtra("gif", g)
                        .putExtra("video", v);
                startActivity(details);
            }
        });

        //Para saber si la voz debe sonar o no
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del ejercicio en segundos
        String valueInputByUser = "35";
        // Converting the above value in integer
        duration = Integer.parseInt(valueInputByUser);


        //PASAR LA INFORMACION DE CADA EJERCICIO
        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the GIF and the timer, then builds the info dialog with this activity as
                // its context.
                DialogInfoSuperSet dialogInfoClases = new DialogInfoSuperSet(MainActivity13.this);
            }

        });

        // Anuncio en la parte inferior de la actividad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Verificar si está disponible el artículo de suscripción mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            // Verificar si está disponible el artículo de suscripción biyearly
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                // Verificar si está disponible el artículo de suscripción anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // para cargar el banner inferior
            setUpBottomBanner();
        }

        //CONTINUAR DESPUES DE PAUSAR
        //comienza el tiempo despues de pausa
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume works by building a new timer, because the old one has already cancelled itself.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer first so two timers never tick against the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // Same mapping as the first timer: with 20000 ms left the bar reads
                            // 20000 / 350 = 57.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Para saber si la voz debe sonar o no al continuar despues de parar
                if (sharedPref.getBoolean("voz", true)) {
                    String Log_2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Log_2);
                }
            }
        });

        //Para pausar el tiempo
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The running timer cancels itself on its next tick, at most 100 ms after isPaused
                // is set, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Log_1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Log_1);
                }
                isPaused = true;
            }
        });

        //Para detener el tiempo e ir al ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags first makes any tick that arrives before the activity is gone
                // cancel the timer instead of touching the views.
                isPaused = true;
                isCanceled = true;
                //Para saber si la voz debe sonar o no
                if (sharedPref.getBoolean("voz", true)) {
                    String before = getResources().getString(R.string.pausa);
                    String info = ejercicioName;
                    // Announces the pause phrase followed by this exercise's own name, since the
                    // previous pause screen comes next.
                    ttsManager.initQueue(before + info);
                }

                // pasar a la activity Pause
                Intent pause = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(pause);
                // Turns off the transition animation so the switch to the pause screen is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Para detener el tiempo e ir al ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //Para saber si la voz debe sonar o no
                if (sharedPref.getBoolean("voz", true)) {
                    String before = getResources().getString(R.string.pausa);
                    String info = ejercicioNext;
                    // Announces the next exercise, matching the Pause_14 screen opened below.
                    ttsManager.initQueue(before + info);
                }

                // pasar a la activity Pause
                Intent pause = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Para abrir el cuadro de dialogo Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Para Compartir mensaje
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share intent shown through a chooser so the user picks the target
                // app.
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        // Para asignar la referencia
        progressBar = findViewById(R.id.progressBar);
        //Para animar la ruedita en forma de reloj al revez
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //Para la voz
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);
        // 35 seconds become 35000 ms, ticking every 100 ms.
        long timerDuration = duration * 1000; // Duración del temporizador en milisegundos
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Maps the remaining time to 0–100: 35000 / (35 * 10) = 100 at the start,
                    // 17500 / 350 = 50 halfway, 0 at the end.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            //para abrir la activity Pause
            @Override
            public void onFinish() {
                // Reached only if no flag cancelled the timer first, so pausing or leaving never
                // triggers the jump to the next screen.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Anuncio Intersticial entre cambios de actividad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one closes, so a later show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the countdown resumes from timeRemaining and
            // the "continue" cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and remembered; a countdown the user had paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the ring, since the last tick usually leaves a small value above 0.
        progressBar.setProgress(0);
        //para el sonido de salida activity
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle on by default; turned off when the "pito" preference is false.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String before = getResources().getString(R.string.pausa);
            String info = ejercicioNext;
            ttsManager.initQueue(before + info);
        }
        //pasar a la activity
        Intent goToNext = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(goToNext);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so back from the pause screen doesn't return to a
        // finished countdown.
        finish();
    }

    // Cargar el anuncio de la parte inferior de la actividad
    private void setUpBottomBanner() {
        // Requests from the device matching this hashed ID are marked as test ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){}
            @Override
            public void onAdLoaded(){}
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // The banner is paused and resumed with the activity; the null check covers a lifecycle
        // call made before onCreate assigned the view.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Cerrar la rutina al preciona el boton cerrar de la  activity

    private class DialogCerrarRutina {
        /**
         * Builds and shows the close dialog in the constructor; creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog; the timer stays paused
            // either way.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continue is tapped
                    // on the screen.
                    dialog.dismiss();
                }
            });

            //para salir de esta activity y abrir la activity Clase7ActivityNivel_2
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class screen, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    // Verificar si está disponible el artículo de suscripción mensual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // Verificar si está disponible el artículo de suscripción biyearly
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // Para mostrar el Anuncio intersticial cuando se preciona el boton
                        mInterstitialAd.show();
                    }

                    // Makes any tick still pending cancel the timer, so onCountdownFinish can't
                    // open Pause_14 after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    // Removes this screen so back from the class screen doesn't return to the
                    // workout.
                    finish();

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without resuming; the user restarts the countdown with the
                    // continue button.
                    dialog.dismiss();
                }
            });

            // Displays the dialog once all three button listeners are attached.
            dialog.show();
        }
    }
}
