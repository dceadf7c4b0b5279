/*
 * Runs a 70-second rest countdown inside a giant-set workout, shows the exercise that follows with
 * its title and GIF, and opens MainActivity16 when the count ends. onCreate wires the views and
 * starts a CountDownTimer. Every interruption (pause, info, share, close, back) only sets
 * isPaused; the next onTick then cancels the timer, and timeRemaining keeps the last remaining
 * milliseconds. The continue button builds a fresh timer from timeRemaining. onStop and onStart
 * use resumeOnStart to halt a running count while the screen is hidden and to resume it by
 * clicking continue on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so the view listeners, both timer instances and the
 * lifecycle callbacks all read and write the same isPaused, isCanceled and timeRemaining.
 */
public class Pause_16 extends AppCompatActivity {

    /**
     * Names the private preferences file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already assigned gifImageView before the first onStart, so this restarts
        // the animation each time the screen becomes visible again after onStop stopped it.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop, and only when the count was running. Clearing it
        // first allows one resume per stop. Clicking continuar reuses that listener, which
        // rebuilds the timer from timeRemaining and speaks the continue phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getPreferenceObject();
        SharedPreferences.Editor e = pref.edit();
        return e;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * isPaused is set by any interruption. isCanceled is set only when leaving the screen. onTick
     * checks both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last tick that ran while not paused, and continue
     * restarts from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back to MainActivity15. ejercicioName titles the screen
     * and is spoken on finish or on moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_21);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        /* cargar gif por medio de input stream,
        sin tener que cargar todos los gif en memoria
         */
        try {
            // Reads the whole asset into one byte array. If opening or reading throws IOException,
            // the exception is dropped, startAnimation is not reached and the view gets no GIF
            // bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Poner el icono del objetivo

        ImageView Ejercicio = (ImageView) findViewById(R.id.ejer16);
        Ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the colour only over the icon's opaque pixels, so the icon keeps its shape
        // and becomes red.
        Ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ima = (ImageView) findViewById(R.id.image);
        ima.setImageResource(R.drawable.clases_b_08);

        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown on its next tick. Because onStop then finds
                // isPaused already true, coming back from the detail screen does not auto-resume;
                // the user must press continue.
                isPaused = true;

                // Passes the four values as the extras titulo, desc, gif and video.
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);

                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        // Look up the banner; any subscription hides it
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtener la referencia a nuestro archivo SharePreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración de la pausa en segundos
        duration = Integer.parseInt("70");

        // Obtener la referencia al progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Invertir la dirección del progressBar
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Iniciar TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duración en milisegundos
        long mDuration = (long) duration * 1000;

        // Crear aceción onclick
        ImageView botonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor, so the reference is not kept.
                // The countdown stays paused until continue is pressed.
                DialogInfoGiantSet cd = new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // Inicializar CountdownTimer
        countDownTimer = new CountDownTimer(mDuration, 100) {
            // Cuando pase cada intervalo
            @Override
            public void onTick(long millisUntilFinished) {
                // Once the screen is paused or canceled, a tick cancels the timer instead of
                // updating it, which leaves timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down. For example, 69999 ms
                    // displays as "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 700, which scales the remaining time to 0–100. For example,
                    // 70000 ms gives 100, 35000 gives 50 and 699 gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Cuando finalice la cuenta regresiva
            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and the spoken name play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so the newly started MainActivity16 is what remains.
                finishAffinity();
            }
        }.start();
        // Fin counter

        // Crear aceción onclick
        ImageView botonStop = (ImageView) findViewById(R.id.buttonClose);
        botonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog appears immediately. The pause then stops the count on
                // its next tick.
                DialogCerrarRutina cd = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Crear aceción onclick
        ImageView botonShare = (ImageView) findViewById(R.id.buttonShare);
        botonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, so no particular app
                // is required.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Click al botón continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The continue phrase is spoken both on a manual press and on the automatic resume
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded time. For example, a pause at 42000 ms creates a
                // new 42000 ms timer. percent still divides by the full duration's 700, so the bar
                // continues from 60 instead of refilling.
                long mDuration = timeRemaining;

                if (countDownTimer != null) {
                    // Without this cancel, a previous timer that has not yet ticked into cancel()
                    // would keep updating the views and could also reach onFinish, opening
                    // MainActivity16 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mDuration, 100) {
                    // Cuando pase cada intervalo
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Cuando finalice la cuenta regresiva
                    @Override
                    public void onFinish() {

                        // Finishing works the same as with the first timer: whistle, spoken name,
                        // then MainActivity16 replaces this screen.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                // Fin counter
            }
        });

        // Click a botón detener timer
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // A pause leaves isCanceled false, so continue can still resume from
                // timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Click al botón atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // screen is being replaced. Any pending tick then cancels the timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the finishAffinity used when the count
                // ends.
                finish();
            }
        });

        //Click al botón adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Moving forward skips the rest of the countdown and opens the same screen that
                // onFinish opens, without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is cancelled and marked for resume. One already paused or canceled
        // is left as is. countDownTimer is non-null here because onCreate always assigns it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close confirmation instead of leaving, and pauses the count while the
        // dialog is up.
        DialogCerrarRutina cd = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Used only for the side effects of its constructor, which builds, wires and shows the dialog.
     * It reaches the activity's isCanceled and lifecycle methods as an inner class.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Quitar el título del recuadro del cuadro de diálogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Hacer el fondo transparente para poder ver los bordes redondeados
            dialog.setCancelable(true);
            // A transparent window background lets the layout's rounded corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Cargar el archivo XML personalizado
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtener referencia a elementos del layout
            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Definir onclick buttons
            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop does not arm resumeOnStart
                    // for a screen being closed.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    private void setUpBottomBanner() {

        String androidId = DEVICE_ID;

        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(androidId)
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
    } // setUpBottomBanner

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner. These calls run even
        // when the banner was hidden for subscribers, because only visibility was changed.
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
