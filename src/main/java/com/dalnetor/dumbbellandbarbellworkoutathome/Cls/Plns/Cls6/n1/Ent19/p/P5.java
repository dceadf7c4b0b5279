/*
 * Runs one timed exercise step of a workout. It shows the exercise's name and looping GIF, counts
 * down 40 seconds on a text view and a flipped progress bar, and then opens M5. Button handlers
 * set the isPaused and isCanceled flags, and the timer's own onTick reads them and cancels itself.
 * timeRemaining keeps the last tick's value so the continue button can build a fresh timer for
 * what is left, and onStop and onStart use resumeOnStart to halt and restart a running countdown.
 * Sound cues follow the "pito" and "voz" default preferences, while subscription flags in a
 * separate preference file decide whether the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {


    /**
     * Name of the private preference file that holds the subscription flags; it is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences, read only for the "pito" whistle and "voz" speech switches;
     * assigned in onCreate before the timer starts, so every tick, finish and button handler can
     * read it.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of the preceding exercise, passed to the speech queue when the left button goes back to
     * M4.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, also used to scale milliseconds into progress steps.
     */
    private int duration;
    /**
     * isPaused is set by the pause, info, share, close and back actions, and isCanceled by leaving
     * through left, right or exit; either makes the next tick cancel the timer, and only the
     * continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0, only onTick sets it,
     * and the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown halted by onStop waits for onStart to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE; the application context opens the same file from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so an absent subscription counts as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns only once the value is stored, unlike apply.
        editor.putBoolean(subscribeItemName, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in the ad request so this device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio); // layout Xml

        ImageView infoClasesButton = (ImageView) findViewById(R.id.buttonInfoClases); // INFO

        // Stops the GIF and sets isPaused so the countdown halts on its next tick; nothing here
        // resumes it, which is left to the continue button.
        infoClasesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView tiAc = findViewById(R.id.titulo) ; // nombre ejercicio
        tiAc.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView); // gif
        byte[] bytes = null;
        try
        {
            // Reads the whole asset into memory; if the file is missing or unreadable the
            // IOException is swallowed, the GIF view stays empty and the rest of the screen still
            // works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) { }

        ImageView seri = (ImageView) findViewById(R.id.ejer5); // Circulitos
        seri.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels with colorRojo while keeping its shape.
        seri.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image); //Circulo Foto
        imagenEjercicio.setImageResource(R.drawable.clases_06);

        // Final local copies so the anonymous click listener can capture the values as they are at
        // this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info); // LLamada Descripcion
        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four values under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner); // ADMOB
        // Ocultar el anuncio con cualquier suscripcion activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView tePv = findViewById(R.id.textPausa); // PREPRATE
        tePv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String numero_de_segundos = "40";
        // Parsing "40" gives duration 40, so the timer below runs for 40000 ms.
        duration = Integer.parseInt(numero_de_segundos);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain toward the opposite side as progress falls.
        progressBar.setRotation(180); // Invertir Progreso
        textView = findViewById(R.id.timer);

        // The speech engine is prepared before the timer starts because onFinish and the button
        // handlers queue text on it.
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // duration * 1000 is computed in int and then widened; 40 gives 40000.
        long millisInFuture = duration * 1000; // Asignar el tiempo a la barra progresiva
        // Ticks every 100 ms. A pause takes effect when the next tick sees a flag and cancels, so
        // up to one interval can pass after a pause, and timeRemaining keeps the value from the
        // last running tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled) // Correr el contador cuando isPaused sea false
                {
                    // Integer division truncates, so 39950 ms shows 39 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // textView Tiempo que resta
                    // duration * 10 is the milliseconds per progress step: for 40 s that is 400,
                    // so 40000 ms gives 100, 20000 gives 50 and anything under 400 gives 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel(); // Detener el contador
                }
            }

            public void onFinish()
            {
                // "pito"
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());// Pitar
                }

                // "voz"
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);// Deletrear la palabra a la finalizacion de cada ejercicio
                }

                // Cleared explicitly because the last tick can leave a small non-zero value on the
                // bar.
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from M5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView shutdownButton = (ImageView) findViewById(R.id.buttonClose); // Cerrar
        shutdownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Whether the user exits or dismisses the dialog, the countdown stays stopped
                // until the continue button is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare); // <
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Share
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the receiving
                // app; the countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuarButton = (ImageView) findViewById(R.id.continuar); // Boton Continuar
        continuarButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // "voz"
                if (sharedPref.getBoolean("voz", true))
                {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                // Cancelling the previous timer keeps two timers from updating the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining:
                // pausing with 23500 ms left resumes at 23 on the text and 58 on the bar (23500 /
                // 400).
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled) // Correr el contador cuando isPaused sea false
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // textView Tiempo que resta
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel(); // Detener el contador
                        }
                    }

                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());// Pitar
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P5.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);// Deletrear la palabra a la finalizacion de cada ejercicio
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa); // Boton Pausa
        pausaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing only sets the flag; the timer stops itself on its next tick and leaves
                // timeRemaining for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                // "voz"
                if (sharedPref.getBoolean("voz", true))
                {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView leftButton = (ImageView) findViewById(R.id.left); // < Ejercicio anterior
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isCanceled is set along with isPaused so any tick still pending cancels; finish
                // then removes only this activity, unlike finishAffinity at the end of the
                // countdown.
                isPaused = true;
                isCanceled = true;

                // "voz"
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicio0Name = P5.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);// Deletrear el nombre del ejercicio anterior
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView rightButton = (ImageView) findViewById(R.id.right); // > Siguiente ejercicio
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the remaining time, doing what the end of the countdown does minus the
                // whistle: it queues this exercise's name and opens M5.
                isPaused = true;
                isCanceled = true;

                // "voz"
                if (sharedPref.getBoolean("voz", true))
                {
                    String ejercicioName = P5.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);// Deletrear la palabra a la finalizacion de cada ejercicio
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The animation restarts whenever the screen comes back into view. A countdown paused by
        // onStop resumes; one the user paused stays paused until the continue button is pressed.
        gifImageView.startAnimation();
        // The flag is reset first so a later onStart with no stop in between does not resume
        // again; performClick runs the continue handler, which restarts from timeRemaining and
        // queues the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; one already paused or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation that its constructor builds and shows, with no reference kept; the cross
     * and continue buttons only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way the cross does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar); // Cruz
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir); // Salir
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar); // Continuar con el entrenamiento

            buttonCerrar.setOnClickListener(new View.OnClickListener() // Cerrar ventana
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() // Salir de la rutina
            {
                @Override
                public void onClick(View v)
                {
                    // isCanceled stops any remaining ticks before this screen closes and
                    // Clase6Nivel1Entreno19 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext() , Clase6Nivel1Entreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() // Continuar con el entrenamiento
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back opens the exit dialog and pauses instead of leaving the
        // screen.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest bottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBanner);

        // Both callbacks only call super, so loading or closing an ad adds no extra behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the AdView so it pauses, resumes and releases with the
        // activity; a hidden banner still receives them.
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
}
