/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, a background image and
 * an animated GIF read from assets, then counts down 35 seconds with a reversed progress bar and a
 * seconds label. The countdown and the pause, continue, info, back, close and share controls share
 * the isPaused, isCanceled and timeRemaining fields. A control that pauses only sets a flag; the
 * next timer tick sees it and cancels itself, and continue builds a fresh timer from the last
 * saved remaining time. Subscription flags kept in a preferences file decide whether the banner
 * and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

// Soporte Inapp 1.- Shared Preference para guardar la suscripcion y no mostrar anuncios 2.- Recuperar la suscripcion de Shared Preference 3.- Quitar los anuncios si tiene suscripcion
public class MainActivity24 extends AppCompatActivity {

    // Soporte Inapp 1.-
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the file named by PREF_FILE in mode 0, which is Context.MODE_PRIVATE, so the read and
     * save methods below both work on the same file.
     */
    private SharedPreferences getPreferenceObject () {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for a subscription id, or false when nothing was saved under that
     * key, so a device with no purchase record counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref (String purchase) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchase, false);
    }

    /**
     * commit() writes synchronously before returning, so a read made right after this call sees
     * the new value.
     */
    public void saveSubscribeItemValueToPref (String purchase, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(purchase, value).commit();
    }

    // Interstiales y Banner
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Interstitial shown when an unsubscribed user leaves the routine through the exit dialog; a
     * new one is requested after each close.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    //Voz
    private SharedPreferences sharedPref;

    /**
     * Created and initialised near the end of onCreate; the click handlers that speak can only run
     * after onCreate returns, so it is set by then.
     */
    private TTSManager mTtsManager = null;

    /**
     * Raised by the pause, info, share, close and back controls; the running timer checks it on
     * each tick and cancels itself, so pausing never calls the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Raised when the user leaves through the back arrow or the exit dialog; like isPaused it
     * makes the next tick cancel the timer, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; continue starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds, set to 35 in onCreate; the progress formula divides milliseconds
     * by duration * 10, so 35 s gives 350 ms per percent.
     */
    private int  duration;

    // Variables para guardar el ejercicio y las notas
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  Impedir que gire la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //guardar info para detalles
        ejercicioName = String.valueOf(getResources().getString(R.string.barra_m6_5));
        ejercicioDesc = String.valueOf(getResources().getString(R.string.Desc_barra_m6_5));
        // The same asset name is loaded into the GIF view below and passed to the details screen
        // as the gif extra.
        ejercicioGif = String.valueOf("barra_m6_5.gif");
        ejercicioVideo = String.valueOf("m0ehlaZL1TM");

        // Cargar nombre del ejercicio
        String ejercicioNombre = String.valueOf(getResources().getString(R.string.barra_m6_5));
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioNombre);

        //Cargar jpg de fondo
        ImageView rectangleImage = findViewById(R.id.image);
        rectangleImage.setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into a byte array and hands it to the view; if the asset
        // cannot be opened the catch block ignores it and the timer still runs without animation.
        try {
            InputStream inputStream = getAssets().open("barra_m6_5.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Recoge las variables para usarlas en info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //Click en info para ir a detalles del ejercicio
        LinearLayout ejercicio_info = findViewById(R.id.info);
        // Opening the details screen stops the GIF and raises isPaused, so the countdown cancels
        // itself on its next tick and only resumes when continue is pressed.
        ejercicio_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                //Voz
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);

                //Pausa Continuar
                isPaused = true;

                //Ir a detalles de la actividad
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);

                //Pasar las variables para info
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        ImageView imageEjercicio = findViewById(R.id.ejer24);
        imageEjercicio.setImageResource(R.drawable.ic_tool_8);


        //Voz Recupera la variable para voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener el tiempo del ejercicio
        String tiempoString = "35";
        // With 35 here the first timer below runs 35000 ms.
        duration = Integer.parseInt(tiempoString);

        //BOTON INFO CLICK
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the same way as the info row, then shows the info dialog instead of leaving the
        // screen.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //Pausa Continuar
                isPaused = true;

                //Info per Dialog
                new DialogInfoClase9Entreno4(MainActivity24.this);
            }
        });

        // Anuncio Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Soporte Inapp 3.- Quitar los anuncios si tiene suscripcion
        // Nota: Puedes cargar Solo el mensual o anual o los dos
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner loads only when the monthly flag is false; when it is true the banner is
            // hidden, and the nested biyearly and yearly checks set the same GONE again.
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

        // BOTON CONTINUAR CLICK
        //Continuar cuando este en pausa al dar Continuar con un Click
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Continue clears both flags and counts down only timeRemaining, so pausing with 20400 ms
        // left and continuing runs about 20.4 s more instead of restarting at 35.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                //Pausa Continuar para gif
                isPaused = false;
                isCanceled = false;

                //Reloj continuar
                long interval = 100; // update every 0.1 second
                // Cancelling the previous timer first keeps two timers from updating the same
                // label and bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress in percent: with duration 35 the divisor is 350, so 35000
                            // ms gives 100, 17500 gives 50 and anything under 350 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10)); // calculate the progress percentage
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Stop the timer when paused or canceled
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    mTtsManager.initQueue(toSpeak);
                }
            }
        });

        //Pause al dar Pausa con un Click
        ImageView buttonStop = findViewById(R.id.pausa);
        // Pause only speaks and raises isPaused; the timer stops on its next tick, at most 100 ms
        // later, keeping timeRemaining from the tick before.
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    mTtsManager.initQueue(toSpeak);
                }
                //Pausa
                isPaused = true;
            }
        });

        //Left Flecha hacia atras y volver a Entrenar
        ImageView buttonLeft = findViewById(R.id.left);
        // Marks the exercise both paused and canceled, speaks the pause text followed by the
        // exercise name, then opens the resume screen.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Pause cancelado
                isPaused = true;
                isCanceled = true;

                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String ejercicioNombre = ejercicioName;
                String toSpeak = pausa + ejercicioNombre;
                mTtsManager.initQueue(toSpeak);
            }

                //Ir a reanudar
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation, and finish() ends
                // this screen so back from the resume screen does not come here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Derecha para Siguiente ejercicio
        ImageView buttonRight = findViewById(R.id.right);
        // The forward arrow is hidden on this screen and gets no click handler.
        buttonRight.setVisibility(View.GONE);

        //BOTON CERRAR CLICK
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; if the user picks continue in the dialog, the
        // countdown stays stopped until the screen's continue control is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cerrar cuadro dialogo
                new DialogCerrarRutina(MainActivity24.this);

                gifImageView.stopAnimation();

                //PAUSAR
                isPaused = true;
            }
        });

        // BOTON SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //Pausa para compartir
                isPaused = true;

                // Plain-text ACTION_SEND wrapped in a chooser, so the user picks which app
                // receives the store link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //progressBar roto
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180f);

        //textViewTime
        textView = findViewById(R.id.timer);

        //Voz
        mTtsManager = new TTSManager();
        // Speech must be initialised before the first tick or click can queue text.
        mTtsManager.init(this);

        //reloj repeticiones
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // First run: 35000 ms at 100 ms ticks; the label shows whole seconds by integer division,
        // so 34999 ms reads 34 and 999 ms reads 0.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the timer when paused or canceled
                }
            }
            public void onFinish() {
                onCountdownFinish();
                // Timer finished, handle completion here
            }
        };
        countDownTimer.start();

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad whenever one closes means a later exit has a fresh interstitial to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first ad right away so it has time to arrive before the user exits.
        requestNewInterstitial();
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial field.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        // Restarts the GIF whenever the screen becomes visible again, such as on return from
        // details or share, while the countdown itself stays paused until continue.
        super.onStart();
        // Reiniciar el GIF en pausa
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detener el GIF
        gifImageView.stopAnimation();
    }

    /**
     * System back does not leave the screen; it opens the exit dialog and pauses, the same as the
     * close button.
     */
    @Override
    public void onBackPressed() {
        //cerrar cuadro dialogo
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        //PAUSAR
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only create an instance;
     * as an inner class it reaches the activity's preferences, interstitial, flags and finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context myContext) {
            final Dialog dialog = new Dialog(myContext);
            // requestWindowFeature has to come before setContentView, so the title is removed
            // first; the transparent window background lets the layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirRutina = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutina = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Cerrar dialogo
            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                // Leaving opens the routine screen, shows the interstitial only when the monthly
                // flag is false, raises isCanceled so a running timer cancels on its next tick,
                // then finishes this screen.
                @Override
                public void onClick(View v) {

                    //cerrar hoja de ruta
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));

                    // Soporte Inapp
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    }
                    else
                    {
                        //Inters
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Continuar con la misma hoja de ruta
            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue in the dialog only dismisses it; the countdown resumes only through
                    // the screen's own continue control.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Zeitrunterzähler
    private void onCountdownFinish() {
        // Called from both timers when they reach zero: empties the bar, shows the end text and
        // stops the GIF, then whistles when pito is on and speaks the end text when voz is on,
        // both defaulting to true.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Whistle Pfeifen
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz
        if(sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.end);
            mTtsManager.initQueue(toSpeak);
        }
    }

    //Banner ADMOB
    private void setUpBottomBanner() {
        // Same test-device request as the interstitial, loaded into the bottom banner only for
        // users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the banner changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() { // Code to be executed when the ad is closed.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner view; the null check covers a call before
        // onCreate has found the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause on to the banner view so it stops its work while the screen
        // is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish callback touches the views of a destroyed
        // screen.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
