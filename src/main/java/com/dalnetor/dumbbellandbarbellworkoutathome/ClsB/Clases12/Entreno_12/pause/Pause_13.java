/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and a draining circular progress bar, then opens the next exercise screen when time
 * runs out. The timer, the on-screen buttons and the lifecycle callbacks coordinate only through
 * the fields isPaused, isCanceled, resumeOnStart and timeRemaining. Any action that sets isPaused
 * or isCanceled makes the running timer cancel itself on its next tick. Resuming builds a fresh
 * timer from the last stored remaining time. A bottom banner ad is loaded unless a subscription
 * flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest screen; the previous and next exercise screens it links to are fixed in
 * the code.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Exercise data filled once in onCreate and read later by click handlers and timer callbacks
     * for display, speech and the detail screen.
     */
    String ejercicio0Name;String ejercicioName;String ejercicioGif;
    String ejercicioVideo;String ejercicioDesc;

    /**
     * PREF_FILE holds the subscription booleans; sound and voice settings come from a different
     * store, the default shared preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";private SharedPreferences sharedPref;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to storage synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    // Barra
    private ProgressBar progressBar;
    /**
     * Seconds of rest; it also scales the progress bar value in both timers.
     */
    private int duration; /* time in seconds */
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown and can be undone by the resume button; isCanceled marks that
     * the screen is being left; timeRemaining is the milliseconds left at the last tick and is
     * where a resumed timer restarts.
     */
    private boolean isPaused = false;private boolean isCanceled = false;private long timeRemaining = 0;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private CountDownTimer countDownTimer;private boolean resumeOnStart = false;

    // GIF
    private GifImageView gifImageView;

    // AdMob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Locks the screen to portrait.
        super.onCreate(savedInstanceState);setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*region Proporcionar información acerca del ejercicio*/

        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        // Asignar el título del ejercicio que estamos realizando
        TextView tituloEjer;
        tituloEjer = (TextView)findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        // Asignar el gif del ejercicio que estamos realizando
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before passing it to the view; if the asset can't
        // be opened or read, the exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /*region PETICIÓN IMAGEN Y COLOR del ejercicio que estamos realizando*/

        // Asignar el drawable bajo el nombre del ejercicio que estamos realizando
        ImageView ejerAct = (ImageView)findViewById(R.id.ejer13);
        // SRC_IN keeps the icon's shape and replaces its colors with the red tint set next.
        ejerAct.setImageResource(R.drawable.ic_ejercicios);

        //Asignar el color de ejercicio
        ejerAct.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Creamos el objeto imageview para asignar el dibujo correspondiente
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        /*endregion*/

        // INFO CLICK
        final String titu = ejercicioName;final String des = ejercicioDesc;final String g = ejercicioGif;final String v = ejercicioVideo;LinearLayout info = findViewById(R.id.info);info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused cancels the countdown on its next tick; because isPaused is
                // already true when onStop runs, no automatic resume is armed, so the user must
                // tap the resume button after coming back from the detail screen.
                gifImageView.stopAnimation();isPaused = true;Intent i = new Intent(Pause_13.this, DetailActCls.class);i.putExtra("titulo", titu);i.putExtra("desc", des);i.putExtra("gif", g);i.putExtra("video",v);startActivity(i);
            }
        });

        /*endregion*/

        /*region Anuncios en la actividad pausas*/

        // Add a Bottom Anchored Adaptive Banner in the activities "longs" ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; an ad
        // is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        /*endregion*/

        /*region TIMER (barra de progreso y reloj digital + ajustes)*/

        // Para que el texto se cambie
        final TextView tv = findViewById(R.id.textPausa);
        // Shows the "get ready" label while resting.
        tv.setText(R.string.preparate);

        //Traer la configuración por defecto de las preferencias guardadas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Iniciar tiempo (60seg) y duración del círculo
        duration = Integer.parseInt("60");progressBar = findViewById(R.id.progressBar);progressBar.setRotation(180f);

        // Inicializar textView, Tts, tiempo maximo en milisegundos
        textView = findViewById(R.id.timer);ttsManager = new TTSManager();ttsManager.init(this);final long maxTimeInMilliseconds = duration * 1000;

        //region Info_DIALOGO
        // Para el cuadro de diálogo de información
        final ImageView info1 = findViewById(R.id.buttonInfoClases);info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pause pattern as the info area: the timer stops at its next tick and stays
                // stopped until resume is tapped.
                gifImageView.stopAnimation();isPaused = true; new DialogInfoClase9Entreno4(Pause_13.this);
            }});

        // Ticks every 100 ms over 60000 ms; the same tick and finish logic is repeated in the
        // timer that the resume button creates.
        countDownTimer = new CountDownTimer(maxTimeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Compability with "isPaused"
                if(isPaused || isCanceled) {
                    // Once paused or canceled the timer stops for good; resuming always creates a
                    // new timer rather than restarting this one.
                    this.cancel();
                } else {
                    // Put countDown in the text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress
                    int progress = (int) (millisUntilFinished / (duration * 10));progressBar.setProgress(progress);
                    // The progress value computed just before is milliseconds left divided by
                    // duration times 10: with 60 s, 60000/600 gives 100 at the start and 45000/600
                    // gives 75, falling to 0 at the end. Saving the remaining time here is what
                    // the resume button restarts from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when their preference has never
                // been set.
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                // Announces the exercise that comes next, not the rest itself.
                if (sharedPref.getBoolean("voz", true)) { String textToSpeak = ejercicioName; ttsManager.initQueue(textToSpeak);  }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from the next exercise does not land on this rest screen.
                startActivity(intent);overridePendingTransition(0, 0);finishAffinity();
            }
        }.start();

        /*endregion*/

        /*region Botones de información (DIÁLOGOS) y otros botones*/

        // Para el cuadro de diálogo de cerrar la rutina
        final ImageView close = findViewById(R.id.buttonClose);close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown and GIF behind it.
                new DialogCerrarRutina(Pause_13.this); gifImageView.stopAnimation();isPaused = true;
            }});

        // Para compartir la información
        final ImageView share = findViewById(R.id.buttonShare);share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();isPaused = true;
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();sendIntent.setAction(Intent.ACTION_SEND);
                // Sends the share text through the system chooser; the countdown stays paused
                // afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);sendIntent.setType("text/plain");startActivity(Intent.createChooser(sendIntent, "Share with"));}});

        // Para reanudar la cuenta atrás desde el tiempo restante
        final ImageView continuar = findViewById(R.id.continuar);continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Speaks the "continue" phrase when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {String textToSpeak = getResources().getString(R.string.sn_weiter);ttsManager.initQueue(textToSpeak);}

                // Animation
                gifImageView.startAnimation();

                // Reanudar timer
                isPaused = false;isCanceled = false;

                // The old timer is canceled first so that two timers never tick at once and both
                // write the text and progress.
                if (countDownTimer != null) {countDownTimer.cancel();}
                // Starts from the saved remainder: paused at 23400 ms, the new timer shows 23 and
                // a progress value of 39, then counts down from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Compability with "isPaused"
                        if(isPaused || isCanceled) {
                            // Same stop rule as the first timer, so pausing again saves a new
                            // remainder for the next resume.
                            this.cancel();
                        } else {
                            // Put countDown in the text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress
                            int progress = (int) (millisUntilFinished / (duration * 10));progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Finishes exactly like the first timer: sound, voice, then the next
                        // exercise.
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) { String textToSpeak = ejercicioName; ttsManager.initQueue(textToSpeak);  }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);overridePendingTransition(0, 0);finishAffinity();
                    }
                }.start();

            }
        });

        // Para contar hacia abajo el tiempo y poner una pausa en la cuenta atrás
        final ImageView pausa = findViewById(R.id.pausa);pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the timer; the remaining time stays in timeRemaining until resume is
                // tapped.
                gifImageView.stopAnimation();isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {String textToSpeak = getResources().getString(R.string.sn_pause);ttsManager.initQueue(textToSpeak);}}});

        /*endregion*/

        /*region Botones - / +*/

        // Para ir al ejercicio anterior
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from arming an automatic
                // resume while this screen closes.
                isPaused = true;isCanceled = true;

                // Speaks the previous exercise's name, which is the screen being opened.
                if (sharedPref.getBoolean("voz", true)) {String textToSpeak = ejercicio0Name;ttsManager.initQueue(textToSpeak);}

                // Unlike the timer finish, finish() closes only this activity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);startActivity(intent);overridePendingTransition(0, 0); finish();
            }
        });

        // Para ir al siguiente ejercicio
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {String textToSpeak = ejercicioName;ttsManager.initQueue(textToSpeak);}

                // Skips the rest of the countdown and opens the same screen the timer would open
                // when it ends.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);startActivity(intent);overridePendingTransition(0, 0); finish();
            }
        });

        /*endregion*/

    }

    // Se inicia cuando la actividad se vuelve visible a usuario
    @Override
    protected void onStart() {
        // onStart restarts the GIF animation, and a countdown paused by onStop.
        super.onStart();gifImageView.startAnimation();
        // Reuses the resume button's handler, so a resume after returning also speaks the continue
        // phrase and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {resumeOnStart = false;findViewById(R.id.continuar).performClick();}
    }

    // Se usa para parar la animación del GIF
    @Override
    protected void onStop() {
        super.onStop();gifImageView.stopAnimation();
        // Acts only while the countdown is actually running; it converts the interruption into a
        // pause and marks it for resuming in onStart, while a pause the user made stays manual.
        if (!isPaused && !isCanceled) {resumeOnStart = true;isPaused = true;countDownTimer.cancel();}
    }

    // Si se sale por botón de retroceso del móvil, se genera el cuadro de diálogo correspondiente
    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it opens the exit confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_13.this); gifImageView.stopAnimation();isPaused = true;
    }

    // AdMob
    private void setUpBottomBanner() {

        // The request is built with the test device id from DEVICE_ID, then loaded into the
        // banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // mBottomBanner is found in onCreate whether or not it is hidden, and the ad view is
        // paused, resumed and destroyed along with the activity.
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

    /**
     * Building an instance creates and shows the dialog; the object itself is not kept, and all
     * button effects go through the dialog and the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Cancelable, so back or an outside tap dismisses it; the countdown stays paused
            // either way.
            Dialog dialog = new Dialog(context);dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);dialog.setCancelable(true);
            final Window window = dialog.getWindow();window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);Button buttonSalir = dialog.findViewById(R.id.buttonSalir);Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Cancelar cuadro de diálogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}});
            // Salir de la rutina y volver a la pantalla de la clase
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not arm a resume; the
                    // class screen is then opened in place of this one.
                    isCanceled = true;finish();startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));}});
            // Salir del cuadro de dialogo y seguir mirando el gif
            buttonContinuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();
            }});
            // Dismissing with the continue button only closes the dialog and restarts nothing; the
            // countdown and GIF stay stopped until the resume button is tapped.
            dialog.show();
        }}
}
