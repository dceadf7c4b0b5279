/*
 * Runs one timed exercise step of a workout. It shows the exercise name, a GIF read from assets
 * and an equipment icon, then counts down 35 seconds with a rotated progress bar and a seconds
 * label. The shared fields isPaused, isCanceled and timeRemaining tie the parts together: buttons
 * and lifecycle callbacks set the flags, each timer tick checks them and cancels itself, and
 * Continue builds a fresh timer from the last stored remaining time. When the count ends, or the
 * user taps an arrow, the screen can announce the next step by text-to-speech, then opens Pause_4
 * or Pause_3 and finishes itself. Subscription flags kept in a separate preference file decide
 * whether the bottom banner loads and whether an interstitial appears when the user leaves the
 * routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    // Configuración Barra Superior
    private GifImageView gifImageView;
    /**
     * Name, description, asset file name and video id of the current exercise, all hard-wired in
     * onCreate. The GIF name also loads the on-screen animation, the name is spoken when leaving
     * by the left arrow, and all four are handed to DetailActCls from the info area.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Pause
    String ejercicioNext;

    //Prefrencias
    private SharedPreferences sharedPref;

    //---------------------------------------Admob --------------------------------------------------------------------------------------------
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    //******************************* Declaraciones Generales ****************

    private int duration;
    /**
     * Exercise length in whole seconds. It sizes the first timer and scales the progress value on
     * every tick of both timers.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Checked on every tick. Once true, the running timer cancels itself at its next tick rather
     * than at the moment the flag changes.
     */
    private boolean isPaused = false; // variable para saber si la cuenta atrás está pausada o no
    private boolean isCanceled = false; // variable para saber si el temporizador se canceló manualmente
    /**
     * Written only by ticks that pass the flag check, so after a pause it holds the value from the
     * last tick that ran, and Continue restarts from it.
     */
    private long timeRemaining = 0; // variable para almacenar el tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes counts the system
     * interrupted but not ones the user paused.
     */
    private boolean resumeOnStart = false;

    //Funciones Para Suscritos
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription state lives in its own private preference file, apart from the default
     * preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //******************************* END Declaraciones Generales ****************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait means a rotation does not recreate the activity and restart the count
        // from the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Configuración de Ejercicio
        this.ejercicioName = getResources().getString(R.string.man_m3_1);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        this.ejercicioGif = "barra_m3_27.gif";
        this.ejercicioVideo = "tNc-twBO45w";

        //Ejercicio Next
        this.ejercicioNext = getResources().getString(R.string.man_m3_6);

        //**************************************//Configuración Ejercicio Principal**********************************

        // Reemplazar la imagen en las barras laterales (Importante esto está en castellano)
        ImageView imageSider = findViewById(R.id.image);
        imageSider.setImageResource(R.drawable.clases_b_15);

        // Show the ejercicioName in the top bar
        final TextView labelEjercicioName = findViewById(R.id.titulo);
        labelEjercicioName.setText(this.ejercicioName);
        // Show the GIF image
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // exception is swallowed and the screen carries on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Temporales en Info Ejercicios
        final String titulo, desc, gif, video;
        // Final local copies, so the anonymous click listener below can capture them.
        titulo = this.ejercicioName;
        desc = this.ejercicioDesc;
        gif = this.ejercicioGif;
        video = this.ejercicioVideo;

        //Equipamiento del Ejercicio Actual
        ImageView equipamiento3 = findViewById(R.id.ejer3);
        final int ok6 = R.drawable.ic_tool_8;
        equipamiento3.setImageResource(ok6);

        //Calling Video Activity
        LinearLayout buttonInfoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the count without setting resumeOnStart. Because
        // isPaused is already true, onStop leaves it paused, and the user must press Continue on
        // return.
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Parar Gif de Fondo
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //**************************************//END Configuración Ejercicio Principal**********************************

        //Configuración Ejercicio Sonido Pitido


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        //Configuración Contador
        duration = Integer.parseInt("35");

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Like the detail button, the class info dialog only pauses the count and leaves resuming
        // to Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Parar Gif de Fondo

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase15 dialog = new DialogInfoClase15(MainActivity3.this);
            }
        });

        //---------------------------------------Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, checked in monthly, biyearly,
        // yearly order. Only a user with none of them set reaches setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){

            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){

            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        //-------------------------------------------------------------Boton Continuar------------------------------------------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // This is the resume path. It clears both flags, cancels any timer still held so two
        // cannot update the view at once, and builds a new one over timeRemaining. Pressing it
        // while already running just restarts from the last tick's value.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Reiniciar Gif
                gifImageView.startAnimation();
                isPaused = false; // establecer la variable isPaused en falso para reanudar la cuenta atrás
                isCanceled = false; // establecer la variable isCanceled a false para indicar que el temporizador no se canceló manualmente

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // crear un nuevo temporizador con el tiempo restante de la pausa anterior, y un intervalo de 0,1 segundos
                    @Override
                    public void onTick(long millisUntilFinished) { // sobrescribir el método onTick para actualizar la barra de progreso y el texto del temporizador en cada paso
                        if (isPaused || isCanceled) { // si la cuenta atrás está pausada o cancelada, cancelarla y salir del método onTick
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the remaining time onto 0 to 100 of the
                            // full exercise, not of the resumed slice. With duration 35, 17500 ms
                            // left gives 17500/350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Sonido weider
                if (sharedPref.getBoolean("voz", true)) {
                    String vc3;
                    // Spoken only when the voice preference is on; a key that was never set counts
                    // as on.
                    String vc3p1 = getResources().getString(R.string.sn_weiter);

                    vc3 = vc3p1 ;
                    ttsManager.initQueue(vc3);
                }
            }
        });

        //-------------------------------------------------------------END Boton Continuar------------------------------------------------------------------

        //-------------------------------------------------------------Boton Pausa------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only raises isPaused. The current timer cancels itself on its next tick, and
        // timeRemaining keeps the last value for Continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Pausar Gif
                gifImageView.stopAnimation();

                //Anunciar pausa por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String vc3;
                    String vc3p1 = getResources().getString(R.string.sn_pause);

                    vc3 = vc3p1 ;
                    ttsManager.initQueue(vc3);
                }

                isPaused = true; // establecer la variable isPaused en true para pausar la cuenta atrás
            }
        });
        //-------------------------------------------------------------END Boton Pausa------------------------------------------------------------------

        //-------------------------------------------------------------Boton Izquierda------------------------------------------------------------------
        ImageView buttonLeft = findViewById(R.id.left);
        // Both flags are set so the timer stops while the activity finishes. The left arrow opens
        // Pause_3 and announces the current exercise name.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // establecer la variable isPaused en true para pausar la cuenta atrás
                isPaused = true;
                isCanceled = true; // cambiar el isCanceled flag para indicar que el temporizador se canceló manualmente.

                if (sharedPref.getBoolean("voz", true)) {
                    String vc3;
                    String vc3p1 = getResources().getString(R.string.pausa);
                    String vc3p2 = ejercicioName;
                    vc3 = vc3p1 + vc3p2;
                    ttsManager.initQueue(vc3);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero animations make the swap to the pause screen immediate, and finish drops
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        //-------------------------------------------------------------END Izquierda------------------------------------------------------------------

        //-------------------------------------------------------------Boton Derecha------------------------------------------------------------------

        ImageView buttonRight = findViewById(R.id.right);
        // Mirrors the left arrow, but opens Pause_4 and announces the next exercise. This is the
        // same route the natural end of the count takes.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // establecer la variable isPaused en true para pausar la cuenta atrás
                isPaused = true;
                isCanceled = true; // cambiar el isCanceled flag para indicar que el temporizador se canceló manualmente.

                if (sharedPref.getBoolean("voz", true)) {
                    String vc3;
                    String vc3p1 = getResources().getString(R.string.pausa);
                    String vc3p2 = ejercicioNext;
                    vc3 = vc3p1 + vc3p2;
                    ttsManager.initQueue(vc3);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        //-------------------------------------------------------------END Derecha------------------------------------------------------------------

        //-------------------------------------------------------------Boton Cerrar------------------------------------------------------------------
        ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the close dialog at once, and the count is
                // paused while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);

                //Parar Gif
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        //-------------------------------------------------------------END Boton Cerrar------------------------------------------------------------------

        //-------------------------------------------------------------Boton Compartir------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Parar Gif de Fondo
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the count and offers the app's store page as plain text through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });
        //-------------------------------------------------------------END Boton Compartir------------------------------------------------------------------

        // ubicar la barra de progreso en la mitad posterior del círculo
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(Float.valueOf(180));

        //Para Texto (Timer)
        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Created after the click listeners are wired but still inside onCreate, before any click
        // can run, so every listener and onCountdownFinish can rely on it.
        ttsManager.init(this);

        //-------------------------------------------------------------Cuenta Atras------------------------------------------------------------------

        // crear un temporizador de cuenta atrás para la duración en milisegundos
        long durationInMillis = duration * 1000;
        // The first count runs over the full length: duration 35 gives 35000 ms, ticking every 100
        // ms. The Continue timer, by contrast, starts from timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) { // inicializar el temporizador con un intervalo de 0,1 segundos
            @Override
            public void onTick(long millisUntilFinished) { // sobrescribir el método onTick para actualizar la barra de progreso y el texto del temporizador en cada paso
                if (isPaused || isCanceled) { // si la cuenta atrás está pausada o cancelada, cancelarla y salir del método onTick
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows 34, and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started at the end of onCreate, so the count is already running when onStart first runs
        // with resumeOnStart still false.
        countDownTimer.start();

        //-------------------------------------------------------------END Cuenta Atras------------------------------------------------------------------

        //---------------------------------------Admob Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new request is made so a loaded ad can be ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio
                requestNewInterstitial();
            }
        });
        //START << config ads
        requestNewInterstitial();

        //---------------------------------------FIN Admob Interstital
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Reiniciar Gif
        gifImageView.startAnimation();
        // Resuming reuses the Continue handler through performClick, so the restored timer, flags
        // and spoken cue match a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is frozen and marked for resume. If the user had paused or
        // canceled, both flags are left as they were.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //Pausar Gif en Segundo Plano
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, and leaving happens
        // only through the dialog's exit button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);

        //Para Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // -------------------------------------------------------------Contador (onCountdownFinish)------------------------------------------------------------------

    //Usado En Contador (Cuenta Atás para realizar ejercicio y al acabar este sigue Nex)
    private void onCountdownFinish() {
        // Clears the bar before the whistle, the voice cue and the move to the next screen.
        progressBar.setProgress(0);

        // Whistle and voice each have their own switch in the default preferences, and both count
        // as on when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String vc3;
            String vc3p1 = getResources().getString(R.string.pausa);
            String vc3p2 = ejercicioNext;
            vc3 = vc3p1 + vc3p2;
            ttsManager.initQueue(vc3);
        }

        //Siguiente Ejercicio
        Intent intent = new Intent(this, Pause_4.class);
        // Finishing by time uses the same Pause_4 route as the right arrow, with the same
        // announcement of ejercicioNext.
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity3.this.finish();
    }

    // -------------------------------------------------------------END Contador Finish------------------------------------------------------------------


    private void setUpBottomBanner() {
        // Reached only for users with no subscription flag set. The listener callbacks attached
        // below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }
            public void onAdLoaded() {}
        });
    }

    public void onResume() {
        super.onResume();
        // The banner's lifecycle is forwarded on resume, pause and destroy. The null guard skips
        // it if the view was not found.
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

    private void requestNewInterstitial() {
        // Builds a fresh request each time. It is called once from onCreate and again after every
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //******************************* AlertDialog ****************

    //----------------------------------------------------(Cuadro Dialogo Cerrar)----------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor, so each close-button tap or back press
         * creates and shows a new one.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cancelBtn = (Button) dialog.findViewById(R.id.buttonSalir);
            Button okBtn = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. The count stays
            // paused because isPaused is still true, so the user resumes with Continue.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exit path: opens Clase11ActivityEntreno7 and shows the interstitial only
                    // when no subscription flag is set. It then marks the count canceled so
                    // neither a tick nor onStop restarts it, dismisses the dialog and closes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){

                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // cambiar el isCanceled flag para indicar que el temporizador se canceló manualmente.
                    dialog.dismiss();
                    finish();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //******************************* END AlertDialog ****************

}
