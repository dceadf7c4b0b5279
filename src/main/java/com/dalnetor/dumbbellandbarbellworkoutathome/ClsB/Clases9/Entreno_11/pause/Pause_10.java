/*
 * Runs a 60-second rest countdown before the next exercise of a routine, showing that exercise's
 * name and GIF, and moves on to the next exercise screen when time runs out. onCreate builds
 * everything: a CountDownTimer whose ticks update a text timer and a reversed progress bar, and
 * buttons that pause, continue, skip back or forward, share, show info and close, plus banner and
 * interstitial ads gated by subscription flags. Pausing goes through the shared flags isPaused and
 * isCanceled: a tick that sees either flag cancels its own timer, and continue rebuilds a timer
 * from timeRemaining. onStop and onStart use resumeOnStart to halt and restart a running countdown
 * while the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription flags; the sound and voice settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; the tick handlers also use it to scale the progress bar.
     */
    private int duration;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo; // Agrega esta variable para almacenar el ID de YouTube
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should halt the countdown; the next tick then cancels the timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine, so onStop does not arrange a
     * resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a tick; continue restarts from it, and it stays 0 until the
     * first tick runs.
     */
    private long timeRemaining = 0; // Variable para guardar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE , 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never saved reads as false, which is treated as not subscribed and keeps
        // ads on.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // GET INFO
        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k"; // ID del video de YouTube

        TextView ejercicio_name = (TextView) findViewById(R.id.titulo);

        ejercicio_name.setText(ejercicioName);

        // GET IMAGE and GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // A failed asset read is ignored, leaving the GIF view empty while the countdown still
            // runs.
            byte[] arr = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(arr);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // GET MORE INFO
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


// PHOTO BACKGROUND
        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_09);


        // CALL IN AND OUT VARS
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen pauses first, so the countdown is halted on return until
        // continue is pressed or onStart resumes it.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extras keys titulo, desc, gif and video are what the details screen
                // receives.
                Intent i = new Intent(Pause_10.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and the inner
        // checks change nothing; otherwise the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

//STRINGS
        String mOutVar = getResources().getString(R.string.preparate);
        TextView textTipo = (TextView) findViewById(R.id.textPausa);
        textTipo.setText(mOutVar);

//PROGRESSBAR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds, so convert below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long.
        long convert = duration * 1000; // Multiplica por 1000 para convertir en milisegundos

        final ImageView clases = (ImageView) findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

               // Constructing the info dialog shows it at once; the timer is paused first so rest
               // time is not lost while reading.
               DialogInfoClase9Entreno11 dialog2 = new DialogInfoClase9Entreno11(Pause_10.this);

            }
        });

        // TIME OF EXERCISE
        countDownTimer = new CountDownTimer(convert, 100) { // Configura el tiempo inicial a convert y actualiza cada 100 milisegundos

            public void onTick(long millisUntilFinished) {

                // A paused or canceled state stops this timer at its next tick, which is how every
                // button here halts the countdown.
                if (!isPaused && !isCanceled) {
                    // Actualiza el TextView con el tiempo transcurrido en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is duration * 10, so for 60 s it is 600: 60000 ms gives 100,
                    // 45000 ms gives 75 and 600 ms gives 1, so progress falls from 100 to 0.
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside onTick ends this timer for good; only continue
                    // creates a new one.
                    cancel(); // Detiene el temporizador en pausa o al cancelar
                }
            }

            public void onFinish() {

                // The "pito" and "voz" settings default to on when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext()); //Play sound pool
                }

                if (sharedPref.getBoolean("voz", true)){

                    String yOutVar = ejercicioName;
                    ttsManager.initQueue(yOutVar);
                }

                // The bar is zeroed because the last tick may have stopped above 0.
                progressBar.setProgress(0); //reset

                Intent i ;
                i = new Intent(Pause_10.this,MainActivity10.class);  //Goto next exercise
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from the next exercise does not return here.
                finishAffinity();

            }
        }.start(); // Inicia el temporizador

//CLOSE BUTTON
        final ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        // Listeners
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing only asks for confirmation; the countdown is halted while the dialog is
                // up and stays halted if the user chooses to keep training.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

  //SHARE BUTTON
        final ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);

        // Listeners
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
              gifImageView.stopAnimation();
              isPaused = true;
              // The text is shared through the system chooser; pausing first keeps the countdown
              // from running out while another app is in front.
              Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Set Data type
                shareIntent.setType("text/plain");
                // Passing the message data as text
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

//CONTINUE BUTTON
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue speaks its own cue, so a resume triggered by onStart is announced too.
                if (sharedPref.getBoolean("voz", true)){

                    String yOutVar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(yOutVar);
                }

                // Both flags are cleared before the new timer starts, so its ticks are not
                // cancelled. The old timer is cancelled before the new one starts.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el temporizador con el tiempo restante
                long millisRemaining = timeRemaining; // Obtener el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time; if no tick had run, that is
                // 0 ms, and the timer finishes almost at once.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Actualizar el TextView con el tiempo transcurrido en segundos
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress uses the full duration as its scale, so a resumed bar
                            // carries on from where it stopped rather than restarting at 100.
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // This finish handler does the same as the first timer's: whistle, voice,
                    // reset and move on to the next exercise.
                    public void onFinish() {
                        // Mostrar el siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext()); //Play sound pool
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String yOutVar = ejercicioName;
                            ttsManager.initQueue(yOutVar);
                        }

                        progressBar.setProgress(0);

                        Intent i ;
                        i = new Intent(Pause_10.this,MainActivity10.class);  //Goto next exercise
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//PAUSE BUTTON

        final ImageView pause_button = (ImageView) findViewById(R.id.pausa);

        // Listeners
        pause_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){

                    String yOutVar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(yOutVar);
                }
            }
        });

//PLAY BEFORE EXERCISE BUTTON
        final ImageView left = (ImageView) findViewById(R.id.left);

        // Listeners
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags stop the current timer and keep onStop from arranging a resume for
                // this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String yOutVar = ejercicio0Name;
                    ttsManager.initQueue(yOutVar);
                }

                Intent i ;
                i = new Intent(Pause_10.this,MainActivity9.class);  //Goto previous exercise
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish, so only this activity closes and the
                // rest of the task stays.
                finish();
            }
        });

//PLAY AFTER EXERCISE BUTTON
        final ImageView right = (ImageView) findViewById(R.id.right);

        // Listeners
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Skip forward goes to the same screen as the timer's end but without the whistle
                // and with finish rather than finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    String yOutVar = ejercicioName;
                    ttsManager.initQueue(yOutVar);
                }

                Intent i ;
                i = new Intent(Pause_10.this,MainActivity10.class);  //Goto next exercise
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

//ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed, a new one is requested so the next exit has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // The first load starts here, so an ad can be ready by the time the user exits the
        // routine.
        requestNewInterstitial();

}



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF resumes here, and so does a countdown onStop paused. One the user paused stays
        // stopped until the continue button is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining and clears both flags, the
            // same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is halted and marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

//Go Back
    @Override
    public void onBackPressed() {


        // Back does not leave directly; it opens the same close dialog as the close button and
        // halts the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //CUADRO DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina
    {

        /**
         * Builds and shows the close dialog at once; its buttons act on this activity's flags, ads
         * and lifecycle.
         */
        private DialogCerrarRutina(Context pActivity){

            final Dialog mBuilder = new Dialog(pActivity);
            mBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBuilder.setCancelable(true);
            mBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mBuilder.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //SET THE VIEWS
            final ImageView closeButton = (ImageView) mBuilder.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) mBuilder.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) mBuilder.findViewById(R.id.buttonContinuar);

            //SHOW THE DIALOG
            mBuilder.show();

            //Button Close (X)
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mBuilder.dismiss();
                }
            });

            //Button Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The routine screen is started before this one finishes, so the user lands
                    // there after leaving.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                    // Only the monthly flag matters here; when it is false the interstitial is
                    // shown, and it shows only if an ad has already loaded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps onStop from arranging a resume for a screen that is
                    // finishing.
                    isCanceled = true;
                    mBuilder.dismiss();
                    finish();
                }
            });

            //Button Seguir training (Continuar)
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown halted; the user resumes it with the
                    // continue button.
                    mBuilder.dismiss();
                }
            });

        }

    }

    //Load interstitial ad
    private void requestNewInterstitial() {
        // Each load uses a new request; it is called once from onCreate and again after every
        // close.
        AdRequest adRequestFull = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestFull);
    }

    //Setup banner ad
    private void setUpBottomBanner() {
        // The banner is loaded only when the monthly flag is false, as decided in onCreate.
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

    @Override
    public void onResume() {
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        // The banner is released when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
