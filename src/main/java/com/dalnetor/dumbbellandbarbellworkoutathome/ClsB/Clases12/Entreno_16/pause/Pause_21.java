/*
 * Runs a rest countdown before the next workout exercise. It shows the exercise title and looping
 * GIF, counts down 60 seconds with a label and progress bar, then plays a whistle and speech and
 * opens MainActivity21. The pause, continue, info, close, share, back and forward controls all
 * work through the shared isPaused and isCanceled flags, which the running timer checks on each
 * tick and cancels itself when either is set. Continue builds a new timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to stop a running countdown and restart it once. A banner
 * ad loads unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;




public class Pause_21 extends AppCompatActivity {

    //Temporizador
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it is set to 60 in onCreate and used both to build the first
     * timer and to scale every progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every tick of whichever timer is running reads isPaused and isCanceled. Setting either one
     * from a click handler makes the next onTick cancel that timer, so in most paths these flags
     * stop the countdown rather than direct cancel calls.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue restarts from this value, and it
     * stays 0 until the first such tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, and cleared in onStart when it
     * restarts the countdown once.
     */
    private boolean resumeOnStart = false;

    // Constants (name of sharedPreference, device id for TestDevice)
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    //Bloque para leer el valor del item
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the file privately; every subscription read and write below goes through
        // this same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences preferenceObject = getPreferenceObject();
        // A key never saved reads as false, so a user with no stored purchase counts as
        // unsubscribed.
        return preferenceObject.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        SharedPreferences.Editor oSharedPref = getPreferenceEditObject();
        // commit writes synchronously, so a read made right after this call already sees the new
        // value.
        oSharedPref.putBoolean(key, value).commit();
    }

    //Anuncios Objetos
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Codigo para mantener la orientacion vertical
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Define vista
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource; the back button speaks ejercicio0Name,
        // while finishing and forward speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m6_9);
        ejercicioName = getResources().getString(R.string.barra_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_9);
        ejercicioGif = "barra_m6_9.gif";
        ejercicioVideo = "GPAhm5A-am4";

        //Tittulo Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if opening
            // or reading fails, the exception is swallowed and the view just shows no animation.
            byte[] is = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(is);

            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // VARIABLE DE LOS EJERCICIOS (5)
        ImageView ej05 = findViewById(R.id.ejer21);
        ej05.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red resource colour.
        ej05.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        //Ir a Informacion
        LinearLayout info = findViewById(R.id.info);
        // These final copies let the anonymous listener capture the values it passes as extras to
        // the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the next tick cancels the timer; because isPaused is
                // already true when onStop runs, resumeOnStart stays false and the countdown
                // remains paused after returning until continue is tapped.
                isPaused = true;
                Intent i = new Intent (Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Anuncios codigo (8)
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Requisar que representa el item si esta comprado poner la var true
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides here: when it is true the banner is hidden whatever
            // the other two flags hold, and when it is false an ad is requested without reading
            // the biyearly or yearly flags.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else
        // Create an ad request.
        setUpBottomBanner();

        //Izquierda Boton descanso ADS
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);




        //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Temporizador
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction to its default
        // fill.
        progressBar.setRotation(180-0);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, so the first onFinish and click handlers can
        // already queue speech.
        ttsManager.init(this);

        // With duration 60 this gives 60000 ms for the first timer.
        long milliseconds = (long) (duration * 1000);

        //Activity dialogo info
        final ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 d = new DialogInfoClase9Entreno8(Pause_21.this);

            }
        });

        // The timer gets the total length and a 100 ms tick interval; the label shows whole
        // seconds, so it changes only about every tenth tick.
        countDownTimer = new CountDownTimer(milliseconds, 100) { //1000 = 1 segundo

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration*10 maps the remaining time onto 100 down to 0: with 60
                    // s, 60000/600 = 100 at the start and 30000/600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration *10));

                    progressBar.setProgress(progress);

                    // Updated only on unpaused ticks, so after a pause it holds the last shown
                    // time, to within one 100 ms tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself from inside its own callback, so a pause stops the
                    // countdown at the next tick rather than at once.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound preferences default to true, so the whistle and speech play unless
                // the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = ejercicioName;

                    ttsManager.initQueue(toSpeak);

                }

                progressBar.setProgress(0);

                //Despues del temporizador cargar Actividad Proximo Ejercicio
                Intent create = new Intent (Pause_21.this, MainActivity21.class);
                startActivity(create);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task with
                // the same affinity, so going back from the next exercise does not return here.
                finishAffinity();

            }
        }.start();

        //Boton dialogo cerrar Clase
        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina d = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Boton dialogo share Clase
        final ImageView buttonshare = findViewById(R.id.buttonShare);

        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first, then offers a fixed plain-text message
                // through the system chooser.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });

        // Bloque temporizador
        final ImageView continuarTemporizador = findViewById(R.id.continuar);

        continuarTemporizador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarting from timeRemaining keeps the progress continuous: paused at 42300 ms,
                // the new timer runs for 42300 ms and the bar resumes at 42300/600 = 70.
                long milliseconds = timeRemaining;
                // Each continue cancels the previous timer and builds a fresh one from
                // timeRemaining.
                if (countDownTimer != null) {
                    // The flags were just cleared, so an old timer that had not yet seen the pause
                    // would keep ticking next to the new one and fire a second onFinish if it were
                    // not cancelled here.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) { //1000 = 1 segundo

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish sequence as the first timer: optional whistle and speech,
                        // then the next exercise screen.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        //ACTIVITY SIGUIENTE EJERCICIO
                        Intent create = new Intent (Pause_21.this, MainActivity21.class);
                        startActivity(create);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Boton temporizador
        final ImageView pausarTemporizador = findViewById(R.id.pausa);

        pausarTemporizador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; the next tick sees the flag and stops it, and
                // timeRemaining keeps the position for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);

                }
            }
        });

        // Ir atras Clase
        final ImageView left = findViewById(R.id.left);


        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled also stops the pending tick and keeps onStop from setting
                // resumeOnStart as this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);

                }

                //ACTIVITY EJERCICIO ANTERIOR
                Intent create = new Intent (Pause_21.this, MainActivity20.class);
                startActivity(create);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the timer's finishAffinity, leaves the earlier activities
                // in the back stack.
                finish();

            }
        });

        // Ir adelante Clase
        final ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);

                }

                //ACTIVITY SIGUIENTE EJERCICIO
                Intent create = new Intent (Pause_21.this, MainActivity21.class);
                startActivity(create);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming takes exactly the same path,
            // including the spoken continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one that is already paused or cancelled
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly as well as flagged, so the countdown halts now
            // rather than at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving; the countdown is paused and
        // stays paused if the dialog is dismissed.
        DialogCerrarRutina d = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }




    //Dialogo cerrar Clase
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown as soon as the object is constructed, which is why callers
         * only call new and keep the result unused.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside tap dismiss the dialog, like the close and
            // continue buttons; none of these resumes the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marking the timer cancelled first stops it at its next tick and
                            // keeps onStop from setting resumeOnStart before the routine screen
                            // opens.
                            isCanceled = true;
                            finish();
                            startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));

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

    private void setUpBottomBanner() {
        // The configured device ID is registered as a test device on each request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // load Ad into Banner View
        mBottomBanner.loadAd(request);
        // Set an AdListener.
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
        // Forwarding resume, pause and destroy keeps the banner in step with the activity; the
        // null check skips this if the banner view was not found.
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
}
