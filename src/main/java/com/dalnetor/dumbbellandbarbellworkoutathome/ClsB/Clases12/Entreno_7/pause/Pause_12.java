/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows the exercise name,
 * its animated GIF and a muscle image, then opens the exercise screen when time runs out. A
 * CountDownTimer rewrites a seconds label and a progress bar every 100 ms. Buttons and lifecycle
 * callbacks stop it by setting the shared isPaused and isCanceled flags, and the continue button
 * rebuilds it from timeRemaining, while onStop and onStart use resumeOnStart to pause while hidden
 * and resume on return. Subscription flags in a private preferences file decide ads, and default
 * preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;//cronometro
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, set to 60 in onCreate; both timers also use it as the scale for the
     * progress value.
     */
    private int duration;

    //tts
    private TTSManager ttsManager = null;
    /**
     * Spoken by the back arrow before it opens the previous exercise; onCreate fills it from the
     * same string resource as ejercicioName.
     */
    String ejercicio0Name; // Declaración de la variable a nivel de clase
    String ejercicioName; // Declaración de la variable a nivel de clase
    String ejercicioDesc; // Declaración de la variable a nivel de clase
    String ejercicioGif; // Declaración de la variable a nivel de clase
    String ejercicioVideo; // Declaración de la variable a nivel de clase


    // Variable lógica declarada a nivel de clase
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (back, forward or exit). onTick cancels on it just as
     * on isPaused, and continuar clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0; // Variable para mantener el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to restart it; a
     * countdown the user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    //subscripcion
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this PREF_FILE store holds the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id never saved, so with no stored flag the screen treats the user as
     * unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String subItemID) {
        return getPreferenceObject().getBoolean(subItemID, false);
    }

    public void saveSubscribeItemValueToPref(String subItemID, boolean flag) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(subItemID, flag).commit();
    }

    //anuncios
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private store for subscription flags, separate from the default preferences that hold the
     * sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Added as a test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID =  "YOUR_TEST_DEVICE_ID";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int orientationOriginal = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(orientationOriginal);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios); //nombre del xml de esta clase

        // string de ejercicios simultaneos
        this.ejercicio0Name = getResources().getString(R.string.barra_m2_17); // nombre ejercicio anterior
        this.ejercicioName = getResources().getString(R.string.barra_m2_17); // nombre  ejercicio
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17); // descripción del ejercicio
        // Name of a file in the app's assets, opened below and also passed to the detail screen.
        this.ejercicioGif = "barra_m2_17.gif"; // Gif del ejercicio
        this.ejercicioVideo = "bH4BnTbBrf0"; //id video de youtube

        //titulo
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole GIF into memory, since GifImageView is fed the animation as a byte
            // array.
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // This local shadows the field but looks up the same view, so the field's later stop
            // and start calls act on this animation.
            final GifImageView gifImageView = findViewById(R.id.gifImageView);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        //icono
        ImageView buttonEjerciciosActividad = (ImageView) findViewById(R.id.ejer12);
        buttonEjerciciosActividad.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color resource.
        buttonEjerciciosActividad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //grupo muscular
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);


        //info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses without setting resumeOnStart, so on return onStart
        // restarts the GIF but the countdown waits for continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation(); // pausar gif
                isPaused = true; //pausa el cronometro

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        /**Anuncios*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and never loaded;
        // otherwise setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            // subscribe item purchased
            // hide ads
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                // subscribe item purchased
                // hide ads
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    // subscribe item purchased
                    // hide ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Obtener la preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración de la pausa en segundos
        String nSegundos = "60";
        // The length is parsed from a string literal, so changing the rest time means editing that
        // string; "60" gives 60 seconds.
        duration = Integer.parseInt(nSegundos);

        //cronometro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // Tiempo en milisegundos para la cuenta regresiva inicial
        long millisInFuture = duration * 1000;
       // Ticks every 100 ms, so the seconds label is rewritten about ten times a second with the
       // same whole number.
       long countDownInterval = 100;

        //info clase
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // The class info dialog is shown just by constructing it; like the detail screen, it
        // pauses without scheduling an automatic resume.
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation(); // pausar gif
                isPaused = true; //pausa el cronometro
                //llamada al cuadro de dialogo
                new DialogInfoClase9Entreno14(Pause_12.this);

            }
        });


        // The pause and exit controls only set isPaused or isCanceled, and the timer notices on its
        // next tick, at most 100 ms later. With duration 60 the int product 60 * 1000 = 60000 ms
        // stays well within range.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) { // Detener el cronometro si está pausado o cancelado
                    // Leaves the label and bar at their last values, and timeRemaining keeps the
                    // last stored time for continuar.
                    cancel();
                } else {
                    // Se muestra el tiempo en la pantalla
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el ProgressBar
                    int progreso = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progreso);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                //Ejercicio
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation so the switch looks instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the exercise screen does not return to this
                // pause.
                finishAffinity();

            }
        }.start();


        //boton salir
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DialogCerrarRutina cuadroDialogoCerrarRutina;
                // Constructing DialogCerrarRutina shows the dialog at once; the reference is not
                // used afterwards.
                cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation(); // pausar gif
                isPaused = true; //pausa el cronometro
            }
        });

        //boton compartir
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            // Pauses first, then offers the store link through the system chooser; the countdown
            // stays paused until continuar.
            public void onClick(View arg0) {
                gifImageView.stopAnimation(); // pausar gif
                isPaused = true; //pausa el cronometro

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String app_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Speaks the sn_weiter string when voice is on, also when onStart presses this
                // button after the app returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                gifImageView.startAnimation();
                isPaused = false; // Restaurar el estado de isPaused al continuar
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isCanceled = false;

                // Tiempo en milisegundos para la cuenta regresiva
                final long restartCountDownInterval = 100;
                // Restarts from the last stored tick, not the full duration: a pause at 42300 ms
                // resumes as a 42300 ms countdown. If no tick has run yet, this is 0.
                long restartCountDownTime = timeRemaining;

                // Cancels any timer still running, so pressing continue mid-count does not leave
                // two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(restartCountDownTime, restartCountDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {  // Detener el cronometro si está pausado o cancelado
                            cancel();
                        } else {
                            // Código relacionado con la cuenta regresiva
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el ProgressBar
                            int progreso = ((int) (millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progreso);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one checks the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicio = ejercicioName;
                            ttsManager.initQueue(nombreEjercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //boton pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // A pause from this button sets no resumeOnStart, so leaving and returning to the app
            // keeps the countdown stopped.
            public void onClick(View arg0) {
                gifImageView.stopAnimation(); // pausar gif
                isPaused = true; //pausa el cronometro

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });


        //boton atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Setting both flags stops the countdown on its next tick and keeps onStop from
                // scheduling a resume while the previous exercise opens.
                isPaused = true; //pausa el cronometro
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioAtras = ejercicio0Name; // Nombre del ejercicio anterior corresponde a la variable declarada al incio
                    ttsManager.initQueue(ejercicioAtras);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity(), so only this screen leaves the back
                // stack.
                finish();
            }
        });


        //boton right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Skips the rest of the pause and opens the same exercise screen that the
                // countdown finish opens.
                isPaused = true; //pausa el cronometro
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next interstitial.

                requestNewInterstitial();

            }


        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after the info or share screens, even while
        // the countdown stays paused.
        gifImageView.startAnimation(); // Cuando la aplicación vuelva a estar activa, reanudar el GIF
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its restart logic, so the countdown resumes
            // from timeRemaining and the voice cue plays if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the flag to be seen on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Cuando la aplicación pasa a segundo plano, pausar el GIF
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the screen directly; it opens the exit
        // dialog and pauses the countdown instead.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); // pausar gif
        isPaused = true; //pausa el cronometro
    }


    //cuadro de dialogo cerrar
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close and continue buttons, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing only closes the dialog; isPaused stays true, so the user must
                    // press continuar to resume.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Builds the intent with the application context but starts it from this
                    // activity.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno7.class);
                    startActivity(intent);

                    // Shows the interstitial only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        //pantalla completa
                        mInterstitialAd.show();
                    }

                    // Set along with the isPaused flag raised when the dialog opened, so onStop
                    // during finish does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The listener set in onCreate calls this again after every close, so a fresh ad is loading
     * for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly subscription flag is false.
        AdRequest adRequest =
                new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so this check matters only if findViewById found
        // no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; onResume resumes it.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }

}
