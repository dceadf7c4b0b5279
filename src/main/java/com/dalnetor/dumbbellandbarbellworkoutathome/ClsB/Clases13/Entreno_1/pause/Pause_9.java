/*
 * Shows a ten-second rest screen before the ninth exercise: it names the upcoming exercise, plays
 * its GIF from the app assets and counts down with a label and progress bar, then opens
 * MainActivity9. The click handlers and onStop never stop the timer directly. They set isPaused or
 * isCanceled, and the next tick sees the flag, cancels the timer and leaves the last unpaused
 * value in timeRemaining. The continuar handler, also run from onStart after onStop halted a
 * running count, builds a new timer from timeRemaining. A bottom banner ad is loaded unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" and "voz" settings; both count as on when never
     * stored.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate; every spoken line (exercise names and the pause and
     * resume words) is queued through it.
     */
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every action that stops the count. A running timer cancels itself on its next tick
     * once this is true, so stopping can lag by up to one 100 ms interval. Only continuar clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by the arrows or the exit button. It has the same effect on ticks as
     * isPaused, and continuar clears it too.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last tick that ran unpaused. Continuar starts its new timer
     * from this value, so a resume restarts from at most one tick before the pause point. It stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that halted a running count and the next onStart, which consumes
     * it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; the tick handlers also divide by duration * 10 to scale the
     * progress bar.
     */
    private int duration;

    /**********************/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //Dispositivo de prueba

    /**
     * Opens PREF_FILE in private mode (0). The subscription flags are kept here, apart from the
     * default preferences read for whistle and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by id; an id never saved reads as false, so ads show until a flag
     * is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String subsId) {
        return getPreferenceObject().getBoolean(subsId, false);
    }

    /**
     * Stores the flag under the given id with commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String yearlySubsId, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(yearlySubsId, isSubscribed).commit();
    }
    /**********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        /*
            Obtener valores de cada ejercicio
         */
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        // The title, description, GIF and video names all belong to the upcoming exercise;
        // ejercicio0Name is the previous one, spoken when going back.
        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";

        /*
           Asignación de datos a cada ejercicio
         */
        // Obtener el TextView por su ID y establecer el texto con ejercicioName
        TextView textoEjercicioName = findViewById(R.id.titulo);
        textoEjercicioName.setText(ejercicioName);

        // Obtener el GifImageView por su ID y establecer el GIF con ejercicioGIF
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes. On IOException the
        // view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); // Cargar el GIF desde la carpeta de activos
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Sin GIF si no se puede cargar
        }

        // Modificar el color del ImageView
        ImageView imageView = findViewById(R.id.ejer9);
        // Marks the ninth exercise in red with SRC_IN, which keeps the icon's shape and replaces
        // its colours.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView musculos = findViewById(R.id.image);
        musculos.setImageResource(R.drawable.clases_b_01);

        /*
            Abrir Activity DetailActCls
         */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final copies above let the anonymous listener use these values. The info button
        // pauses the count and GIF before opening DetailActCls with these four extras, and the
        // count stays paused until continuar is pressed.
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(Pause_9.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });


        /*
            Iniciar los Ads
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Verifica si ya está suscrito y, de ser el caso, no mostrar ads, de lo contrario mostrar ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            //Ocultar Ads
            mBottomBanner.setVisibility(View.GONE);

            // The banner is set up only when the monthly flag is false. When that flag is true the
            // banner stays hidden, whatever the biyearly and yearly flags hold.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                //Ocultar Ads
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    //Ocultar Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {

            //Iniciar publicidad
            setUpBottomBanner();
        }

        /**********************************************************************/

        // Obtener el TextView por su ID y establecer el texto de preparación
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Ten seconds, which gives 10000 ms for the first timer below.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Crear una instancia de TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Obtener el valor de duration como una variable long
        long durationInMillis = duration * 1000;

        /*
            Abrir Dialog
         */
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Same pause as the other panel buttons: the GIF stops and isPaused is set, then the
        // giant-set info dialog is shown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // First timer, 100 ms interval. Each tick shows whole seconds left and a progress value:
        // with duration 10 the divisor is 100, so 7400 ms left shows 7 and sets progress 74. When
        // paused or canceled, the tick cancels the timer instead and leaves timeRemaining
        // untouched.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) { // Verificar si la cuenta atrás está pausada y/o cancelada
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    this.cancel(); // Detener el temporizador
                }

            }

            @Override
            public void onFinish() {
                // When the count runs out, the whistle and the spoken exercise name follow the
                // stored settings. Then MainActivity9 opens without animation, and finishAffinity
                // closes this activity together with those below it that share its affinity in the
                // task, so back does not return here.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        /*
            Abrir Dialog
         */
        ImageView cerrar = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing the dialog leaves the count paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*
            Compartir el App
         */
        ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then opens the system chooser to share the store link as plain text.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*
            Continuar la rutina
         */
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes: it speaks the resume word when voice is on, restarts the GIF, clears both flags
        // and builds a new timer from timeRemaining, since a timer that cancelled itself is not
        // restarted. onStart also runs it through performClick, so a return from the background
        // speaks the resume word too. Pressed while already counting, it restarts from the last
        // tick's value.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante para el CountDownTimer
                long remainingTime = timeRemaining;

                // A fresh timer per press; the earlier one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer. Progress is still scaled by the full
                // duration, so a resume from 4300 ms shows 4 and progress 43, not a full bar.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) { // Verificar si la cuenta atrás está pausada y/o cancelada
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            this.cancel(); // Detener el temporizador
                        }

                    }

                    @Override
                    public void onFinish() {
                        // After a resume, the whistle and the spoken name follow the "pito" and
                        // "voz" settings, as after the first timer.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        Pause_9.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        /*
            Sound en pausa
         */
        ImageView pausa = findViewById(R.id.pausa);
        // Pauses only; the timer cancels itself on its next tick and waits for continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        /*
            Retroceder al ejercicio anterior
         */
        ImageView left = findViewById(R.id.left);
        // Both flags are set so any tick still pending cancels the timer. Then the previous
        // exercise name is spoken and MainActivity8 opens; finish removes this screen from the
        // back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar la cuenta atrás
                isCanceled = true; //Cancelar la cuenta atrás
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish(); //Finalizar para que no se pueda regresar
            }
        });

        /*
            Avanzar al ejercicio9
         */
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause: the count stops as with the left arrow, this exercise name
        // is spoken and MainActivity9 opens at once. Unlike the timeout path, it plays no whistle
        // and uses finish rather than finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar la cuenta atrás
                isCanceled = true; //Cancelar la cuenta atrás
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                Pause_9.this.overridePendingTransition(0, 0);
                finish(); //Finalizar para que no se pueda regresar
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on return from another screen. A countdown paused by onStop resumes; one
        // the user paused still waits for continuar.
        gifImageView.startAnimation(); //activar el gif del ejercicio
        // This is false on the first onStart after onCreate, so only the GIF starts then while the
        // first timer keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is halted and marked for resume. A count the user already paused
        // stays paused after return, because resumeOnStart remains false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen; the exit dialog opens and the
        // count pauses instead.
        new Pause_9.DialogCerrarRutina (Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the exit dialog in its constructor; callers discard the instance. As an
     * inner class it sets the activity's isCanceled and calls the activity's finish and
     * startActivity directly.
     */
    private class DialogCerrarRutina  {
        // Dialog para terminar rutina
        private DialogCerrarRutina(@NonNull Context context){
            this.dialog = new Dialog(context);
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, just as the close and continue
            // buttons do; each of these leaves the countdown paused.
            this.dialog.setCancelable(true);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = this.dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit sets isCanceled so a pending tick stops the timer, then finishes this
                    // screen and opens Clase13ActivityEntreno1.
                    isCanceled = true; //Cancelar la cuenta atrás
                    finish(); //Finalizar para que no se pueda regresar
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        private Dialog dialog;
    }

    /*    ADs      */
    private AdView mBottomBanner;

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
     * listener's callbacks are empty, so load and close events change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is set whenever onCreate found it in the layout, even when hidden. Forwarding
        // resume, pause and destroy lets it stop refreshing while the screen is not in front.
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

        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
