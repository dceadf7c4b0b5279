/*
 * Runs one timed exercise screen. onCreate loads the exercise texts and GIF, wires the buttons,
 * hides or loads the bottom ad from stored subscription flags, and starts a 40-second countdown.
 * The isPaused and isCanceled flags are shared by the buttons, the lifecycle methods and the
 * timer: onTick cancels the timer once either flag is set, and otherwise records timeRemaining,
 * which the continue button uses to build a new timer. When a timer finishes, or the next arrow is
 * pressed, M9 is started; the back arrow starts M8, and the close dialog's exit button starts
 * C5N3E15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Locked to portrait. Each countdown is an anonymous CountDownTimer subclass that reads and writes
 * the fields below, so the timer and the click handlers always see the same pause state.
 */
public class P9 extends AppCompatActivity {

     /**
      * Texts passed to ttsManager.initQueue: ejercicio0Name when going back, ejercicioName when
      * moving forward or when a timer finishes.
      */
     String ejercicio0Name;
     String ejercicioName;
     String ejercicioDesc;
     String ejercicioVideo;
     String ejercicioGif;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;                           //Shared Preferences
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share and close, and by onStop; cleared only by the continue button. The
     * running timer sees it on its next tick, at most about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set by the back and next arrows, by onStop only indirectly through isPaused, and by the
     * dialog's exit button; like isPaused it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick,
     * and a resumed timer starts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes automatically just after a
     * stop that interrupted the countdown, and not after a user pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it sets the first timer's length and scales the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";                   //Shared Preferences file name
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";                   //Device id added as test device...
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloqueamos orientación (vertical)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //InfoClases
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the class info dialog and pauses, so the countdown stops on its next tick until
        // continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Crear dialogo emergente
                new DialogInfoClases5Nivel3Entreno15(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        //Poner título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //Poner gif del ejercicio a reproducir
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory, because the GIF view takes a byte array. On an
        // IOException the view is left empty.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si no se puede leer el gif, la pantalla sigue sin animación
        }

        // Establecer icono y color de ejercicio según actividad y categoría
        ImageView ejercicioImagen = findViewById(R.id.ejer9);
        ejercicioImagen.setImageResource(R.drawable.ic_ejercicios);
        //cambiar color
        ejercicioImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Establecer icono y color del botón según actividad y categoría
        ImageView botonImagen = findViewById(R.id.image);
        //reemplazar imagen
        botonImagen.setImageResource(R.drawable.clases_05);

        //botón info del ejercicio al tocar botón con título y gif
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown before opening DetailActCls with the title, description, GIF file
        // name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ir_ejercicio = new Intent(P9.this, DetailActCls.class);
                //Nombre + descripción + gif + vídeo
                ir_ejercicio.putExtra("titulo", titulo2);
                ir_ejercicio.putExtra("desc", desc2);
                ir_ejercicio.putExtra("gif", gif2);
                ir_ejercicio.putExtra("video", video2);
                startActivity(ir_ejercicio);

            }
        });

        // Poner publicidad en banner inferior
        // Buscar AdView como view recurso de nuestro layout
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true, the banner is hidden; the nested biyearly and yearly
        // checks only set GONE again. With that flag false or missing, setUpBottomBanner requests
        // an ad.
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

        //Poner texto descanso
        final TextView textDescanso = (TextView) findViewById(R.id.textPausa);
        textDescanso.setText(R.string.preparate);

        //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept as a string and parsed, so duration here is 40 seconds.
        String stringDuration = "40"; //aqui va el valor
        duration = Integer.parseInt(stringDuration);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializamos el gestor de Text to Speech (TTS).
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long initialDuration = duration * 1000;

        countDownTimer = new CountDownTimer(initialDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Once a flag is set, this tick cancels the timer instead of updating, so the
                // countdown stops and timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by 10 * duration (400 ms) maps the time left to 0..100: 40000 ms
                    // gives 100, 20000 ms gives 50, and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante en la variable timeRemaining
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The "pito" and "voz" settings default to true, so the whistle and the spoken
                // name play unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                //Pasar a siguiente actividad
                Intent i=new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // going back does not return to this exercise.
                finishAffinity();
            }
        }.start();

        //Botón cerrar actividad
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. Dismissing the dialog does not resume; only the
        // continue button does.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Crear dialogo emergente
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Botón compartir app
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then sends the app's store link as plain text through a system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Compartir app
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        //Cuando pulse botón continuar. Para aquellos ejercicios que se puede continuar y no depende de que el propio temporizador pase al siguiente.
        ImageView continuar = findViewById(R.id.continuar);
        // Also used by onStart to resume after a stop. Clearing both flags before building the new
        // timer lets its first tick run; the old timer is cancelled so only one timer updates the
        // views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)){
                    String descansoText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descansoText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuing cancels the paused timer and builds a new one from the last
                // timeRemaining. Its onFinish follows the "pito" and "voz" settings, like the first
                // timer's.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last timeRemaining, for example 23400 ms, and shows progress
                // against the full duration: 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante en la variable timeRemaining
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        //Pasar a siguiente actividad
                        Intent i=new Intent(P9.this, M9.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Cuando pulse botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag, so the running timer cancels itself on its next tick while
        // timeRemaining keeps the value from the last unpaused tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String descansoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descansoText);
                }
            }
        });

        //Cuando pulse botón atrás
        ImageView left = findViewById(R.id.left);
        // Setting isCanceled stops this activity's timer before M8 is started. finish(), unlike
        // the timer's finishAffinity, leaves lower activities open.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicio0Name);
                }
                //Volver a la actividad anterior
                Intent i=new Intent(P9.this, M8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Cuando pulse botón siguiente
        ImageView right = findViewById(R.id.right);
        // Same as the back arrow, but it starts M9 and speaks this exercise's name.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    ttsManager.initQueue(ejercicioName);
                }
                //Pasar a siguiente actividad
                Intent i=new Intent(P9.this, M9.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Runs after onCreate as well; resumeOnStart is false then, so only the GIF starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after a stop also speaks the continue
            // prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; a countdown the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never leaves the screen directly; it opens the close dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {

        //Crear dialogo emergente
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds and shows the dialog; the object itself is not kept. Its buttons act
     * on this activity's fields.
     */
    private class DialogCerrarRutina {

        //Constructor
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // isCanceled stops the timer's next tick from acting before this activity finishes and
            // C5N3E15 starts.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Volver a la pantalla del entreno
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));

                }
            });
            // Only dismisses the dialog. The countdown stays paused until the screen's continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuar

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Loads one ad into the bottom banner. The listener's callbacks are empty, so load and close
     * events change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * The banner is assigned in onCreate, so it is normally set by the time these lifecycle
     * methods run; each checks for null first.
     */
    @Override
    public void onResume(){
        super.onResume();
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
        // Releases the banner's ad when the activity is destroyed.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
