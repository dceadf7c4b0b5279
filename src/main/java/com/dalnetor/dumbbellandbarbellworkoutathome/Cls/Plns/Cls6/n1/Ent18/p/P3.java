/*
 * Runs a single timed exercise screen: it shows the exercise title and an animated GIF read from
 * the app assets, and counts down 40 seconds on a text label and a progress bar. When the
 * countdown ends it can play a whistle and speak the exercise name, depending on two default
 * preferences, then starts M3 and closes this activity along with the ones below it. The isPaused
 * and isCanceled flags, timeRemaining and resumeOnStart are shared by the timers, the buttons and
 * the lifecycle methods. Pausing never stops a timer directly: the next tick sees a flag and
 * cancels itself, and continuing builds a new timer from timeRemaining. A bottom ad banner is
 * loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class P3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate and also used as the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that leaves or covers the screen; a running timer reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so any timer still ticking stops instead of
     * updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Named preferences file that holds the subscription flags, separate from the default
     * preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never stored reads as false, so with no stored subscription the banner
        // is shown.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Title spoken by the left button before it moves to M2.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Boton para mostar la descripcion segun la idea del ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and raises isPaused, so the countdown halts on its next tick while the
        // info dialog is open; only the continue button restarts it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(P3.this);
            }
        });

        // Nombre y Descripcion de los ejercicios
        ejercicio0Name = getResources().getString(R.string.z39);

        ejercicioName = getResources().getString(R.string.z51);
        ejercicioDesc = getResources().getString(R.string.Desc_z51);
        ejercicioGif = "z51.gif";
        ejercicioVideo = "_GCwqq-gKc4";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Cargar el GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening fails, the view stays without an
            // animation and the rest of the screen still sets up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Label segun el tipo de ejercicios sea de cronometrados o por repeticiones
        ImageView myIm3 = findViewById(R.id.ejer3);
        myIm3.setImageResource(R.drawable.ic_ejercicios);
        myIm3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Color del Nivel
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Boton de informacion sobre el ejercicio
        final String titulo = ejercicioName,
                desc0 = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        // Opens DetailActCls with the title, description, GIF asset name and video id as extras,
        // pausing the countdown first in the same way as the other overlay buttons.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P3.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc0);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // With the monthly flag set the banner is hidden and no ad request is made; otherwise
        // setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //Aqui hago una lectura de cada variable de las preferencias.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Definido la duración de la cuenta regresiva
        String mytime0 = "40";
        // Parsed from a constant string, so this always yields 40.
        duration = Integer.parseInt(mytime0);

        //Enlace de la barra de progreso al archivo XML
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        //Enlace del campo de texto al archivo XML
        textView = findViewById(R.id.timer);

        //Enlace que deberia procesar nuestros sonidos
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duracion de la Prepacion para iniciar el primer ejercicio
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            // Called every 100 ms; once a flag is raised the timer cancels itself here, which can
            // be up to one tick after the button press.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 12,345 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 scales the time to 0..100: with 40 seconds the
                    // divisor is 400, so 40,000 ms gives 100 and 20,000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the spoken name are each controlled by their own default preference,
            // and both default to on.
            public void onFinish() {

                // Plays Sound
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                // Start TextToSpeech
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);

                progressBar.setProgress(0);

                // Aqui va el siguiente ejercicio
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // navigation from M3 does not return here.
                finishAffinity();

            }
        }.start();

        // Boton Cerrar Actividad de Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned object is
                // not used afterwards.
                DialogCerrarRutina di = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir la App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser; the
                // countdown stays paused until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Boton de Continuar el Ejercicio
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Start TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the continue phrase only when the "voz" preference is on.
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer before creating a new one, so two timers never update the
                // same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved remaining time and keeps the full duration as the
                // progress divisor, so the bar resumes where it stopped. For example, pausing at
                // 20,000 ms resumes at about 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same end-of-countdown steps as the first timer, so any change to one should
                    // be made to both.
                    public void onFinish() {

                        // Start TextToSpeech
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        // Aqui va el siguiente ejercicio
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();
            }

        });

        // Boton de Pausar el Ejercicio
        ImageView pausa = findViewById(R.id.pausa);
        // Only raises the flag and stops the GIF; the running timer cancels itself on its next
        // tick, and timeRemaining keeps the last value it reached.
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Start TextToSpeech
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        // Boton "Ayuda" volver al Ejercicio Anterior
        ImageView leftImg = findViewById(R.id.left);
        leftImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Raising both flags stops the countdown, and isCanceled also keeps onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                String mText = ejercicio0Name;

                // Start TextToSpeech
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(mText);

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the timer's finishAffinity, plain finish leaves any earlier activities in
                // the task in place.
                finish();
            }
        });

        // Boton "Ayuda" ir Ejercicio Siguiente
        ImageView rightImg = findViewById(R.id.right);
        rightImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                String mText = ejercicioName;

                // Start TextToSpeech
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(mText);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    /**
     * Shows the close-routine confirmation over the current screen, and its button handlers act on
     * this activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes sure no remaining tick acts on the views before this
                    // activity finishes and Clase6Nivel1Entreno18 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // Only a countdown interrupted by onStop is resumed, by running the continue button's
        // handler, which also speaks the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or canceled is left alone, so returning to the screen
        // does not resume what the user paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog and pauses the countdown; super
        // is not called, so back alone never finishes this screen.
        DialogCerrarRutina di = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Builds the ad request with the test device id, then loads it into the banner.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

        /**
         * A callback to be invoked when an ad is loaded, an ad action is completed, or an ad
         * view is  destroyed
         *
         * @see AdListener
         **/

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
        // Forwards lifecycle events to the banner so its ad activity follows this screen; the null
        // checks guard against a layout without the banner view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
