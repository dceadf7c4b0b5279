/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a reversed progress bar and optional spoken cues, then
 * moves to the Pause_10 screen. A pause only sets isPaused, and the next tick cancels the timer.
 * The last tick's value, kept in timeRemaining, is what the continue button restarts from, and
 * onStop/onStart use that same button to suspend and resume. The left and right buttons jump to
 * Pause_9 and Pause_10, while the close button and the back key open DialogCerrarRutina, which can
 * exit to Clase13ActivityEntreno17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Assigned in onCreate before the first timer starts, because every onTick writes into it.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both the timer length (duration*1000 ms) and the progress
     * divisor (duration*10) are derived from it.
     */
    private int duration;
    /**
     * Default preferences holding the 'voz' switch that gates text-to-speech and the 'pito' switch
     * that gates the whistle. Both are read with a default of true.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of a separate preferences file that holds the subscription flags, distinct from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown for now, and isCanceled marks that the screen is being left.
     * Either one makes the next onTick cancel the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that updated the display. The continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can restart it by
     * clicking continue.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data filled in by onCreate. ejercicioNext is used only to announce the following
     * exercise by voice.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    /**
     * commit() writes the flag synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids a rotation recreating the activity, which would run onCreate
        // again and start a new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName =getResources().getString(R.string.barra_m3_10);
        ejercicioDesc =getResources().getString(R.string.Desc_barra_m3_10);
        ejercicioGif = "barra_m3_10.gif";
        ejercicioVideo = "E3_Kr-3FZwE";

        ejercicioNext =getResources().getString(R.string.barra_m3_15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Mostrar GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the GIF view. On an IOException the
        // view is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the info listener, fixing the values it sends as of this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView one = findViewById(R.id.ejer9);
        one.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // The countdown is paused before DetailActCls opens. Because isPaused is already true when
        // onStop runs, no resume is scheduled, and on return the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno10(MainActivity9.this);
            }
        });

        //El codigo del anuncio visible en la parte inferior del main del programa
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //El anuncio desaparece si el usuario hace una compra
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Every branch under a true monthly flag hides the banner, so that flag alone decides.
            // When it is false, setUpBottomBanner loads an ad.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        } else
            setUpBottomBanner();


        //Boton continuar que inicia la cuenta atrás
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining with a fresh timer. Any older timer is
        // cancelled first so two timers never tick at once. Both flags are cleared before start;
        // otherwise the new timer's first tick would cancel it straight away.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // start timer from where it remained on pause
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled)
                        {   //If the user request cancel or paused the
                            //CountDownTimer we will cancel the current instance
                            cancel();
                        }
                        else
                        {   //We display the current time (seconds) in the TextView
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick, so a resumed timer starts within one 100 ms
                            // tick of where the pause happened.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish()
                    {
                        onCountdownFinish();
                    }
                }.start();
                //Handle text to speech
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when 'voz' is on. ttsManager is created later in onCreate, which
                    // still comes before any click can arrive.
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        //Boton pause que detiene la cuenta atrás
        ImageView buttonPause = findViewById(R.id.pausa);
        // Only the flag is set here. The running timer cancels itself on its next onTick, and
        // timeRemaining keeps the last value shown.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });

        //Boton previous exercise, regresa al la actividad anterior
        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These flags make the running timer cancel on its next tick, so it cannot reach
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    // The announcement is the pausa string with this exercise's name appended
                    // directly after it.
                    message = message + ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                //This code disables the animation for the activity transition
                MainActivity9.this.overridePendingTransition(0, 0);
                // finish() removes this screen from the back stack, so pressing back from Pause_9
                // does not return here.
                finish();
            }
        });

        //Boton next exercise, pasa a la siguiente actividad
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same cancelling of the running timer as the previous button.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    // Here the appended name is the next exercise, matching the announcement in
                    // onCountdownFinish.
                    message = message + ejercicioNext;
                    ttsManager.initQueue(message);
                }

                // Same destination the countdown reaches on its own in onCountdownFinish.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                //This code disables the animation for the activity transition
                MainActivity9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton que hace referencia a la clase DialogCerrarRutina
        //para mostrarla y que el usuario decida si quiere salir del entrenamiento
        ImageView finish1 = findViewById(R.id.buttonClose);
        finish1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Draws a dialog
                new MainActivity9.DialogCerrarRutina(MainActivity9.this);
                // The dialog constructor builds and shows the dialog. Pausing here holds the
                // countdown while the user decides, and dismissing the dialog does not restart it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir para redes sociales
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent wrapped in a chooser. The countdown is paused first
                // because the chooser covers the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Logic for the turning progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Inicio de text to speech
        //Create the text to speech manager
        ttsManager = new TTSManager();
        //Initialize the text to speech manager
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, multiplied as int and then boxed.
        long millisInFuture = Long.valueOf(duration * 1000);

        // First timer, started as soon as the screen opens. Its tick logic is duplicated in the
        // continue button's timer, so a change to one must be made to both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled)
                {   //If the user request cancel or paused the
                    //CountDownTimer we will cancel the current instance
                    cancel();
                }
                else
                {   //We display the current time (seconds) in the TextView
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish()
            {
                onCountdownFinish();
            }
        }.start();

        //Metodo de anuncios intersticiales
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial closes, another is requested, so one can be loaded for the
        // next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the user first leaves through the dialog.
        requestNewInterstitial();
    }

    //El metodo que hace funcionar el GIF
    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF restarts every time the screen becomes visible. If onStop suspended a running
        // countdown, clicking continue resumes it from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is suspended and remembered. One the user had already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //El metodo que muestra el cuadro de dialogo cuando se preciona el boton atrás
    //teniendo en cuenta que lleva a clase DialogCerrarRutina
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. Nothing is finished here; the screen is left only
        // through the dialog's salir button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //El cuenta atrás, cuando la cuenta finaliza se reseta el timer y se dirige a la siguiente clase
    private void onCountdownFinish() {
        // when countdown finished, switch to new Activity automatically
        progressBar.setProgress(0);

        // Plays the whistle when 'pito' is on, announces the next exercise when 'voz' is on, then
        // opens Pause_10 with no transition and finishes this screen.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String message = getResources().getString(R.string.pausa);
            message = message + ejercicioNext;
            ttsManager.initQueue(message);
        }

        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        //This code disables the animation for the activity transition
        overridePendingTransition(0, 0);
        finish();
    }

    //El cuadro de dialogo con opcion positivo o nego sobre salir de la subrutina
    private class DialogCerrarRutina {

        /**
         * Creating the object is all it takes: the constructor wires the three buttons and shows
         * the dialog, and no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog. Like continuar, this leaves
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Detiene el cuadro de dialogo
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Dirige a la activity Clase13ActivityEntreno17, no necesita guardar parametros
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(intent);

                    // An interstitial is shown only when the monthly flag is false. When it is
                    // true nothing is shown, whatever the other flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                    {
                        mInterstitialAd.show();

                    }

                    // Together with the isPaused set before the dialog opened, this keeps onStop
                    // from scheduling a resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Detiene el cuadro de dialogo
                    dialog.dismiss();
                }
            });
            //Start the dialog box
            dialog.show();
        }

    }

    //Codigo del anuncio inferior
    private void setUpBottomBanner() {

        // Builds the banner request with DEVICE_ID added as a test device. The listener callbacks
        // are empty, so load results change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Passes the activity lifecycle on to the banner so it resumes, pauses and is destroyed
        // along with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //El anuncio intersticial
    private void requestNewInterstitial() {

        // Builds a fresh request on every call. It is called once from onCreate and again whenever
        // an interstitial is closed.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mInterstitialAd.loadAd(adRequest);
    }
}
