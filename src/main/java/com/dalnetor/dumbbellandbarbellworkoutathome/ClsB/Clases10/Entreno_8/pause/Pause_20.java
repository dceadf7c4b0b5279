/*
 * Runs a 60-second rest countdown before exercise 20 of a workout, showing that exercise's name,
 * animated GIF and a red marker on its step. When the countdown ends it optionally whistles and
 * speaks the exercise name, then opens the exercise 20 screen and clears the task. The timer, the
 * pause, continue, left and right buttons, the dialogs and the lifecycle methods all coordinate
 * through isPaused, isCanceled and timeRemaining. A running timer cancels itself on a tick when
 * either flag is set. Continue starts a new timer from timeRemaining. Sound and voice cues read
 * the default preferences, while the ad banner depends on subscription flags held in a separate
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Set by every action that interrupts the countdown. The running timer does not stop at once;
     * it cancels itself on its next tick, which comes at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog. Together with isPaused, it makes
     * onStop skip the auto-resume bookkeeping.
     */
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it once
     * and then clears it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Name of the preferences file holding the subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Devuelve un objeto SharedPreferences - No Editable
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Devuelve un objeto SharedPreferences - Editable
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // Devuelve Boolean - si esta suscrito a los SKUS
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Guarda el valor del producto item
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Set from the same string resource as ejercicioName in onCreate. This one is spoken by the
     * left button, and the other is spoken by the right button and when the timer ends.
     */
    String ejercicio0Name; // name ejericio left
    String ejercicioName; // name
    String ejercicioDesc; // description
    String ejercicioGif;  // gif file
    String ejercicioVideo; // video id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Left exercise name
        String ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        this.ejercicio0Name = ejercicio0Name;

        // Current exercise name
        String ejercicioName = getResources().getString(R.string.barra_m6_10);
        this.ejercicioName = ejercicioName;

        // Description
        String ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        this.ejercicioDesc = ejercicioDesc;

        // Gif file
        String ejercicioGif = "barra_m6_10.gif";
        this.ejercicioGif = ejercicioGif;

        // Video id
        String ejercicioVideo = "2UcTzFrPGJ0";
        this.ejercicioVideo = ejercicioVideo;

        // nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Ejecutar el GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes the whole GIF as a byte array, so the asset is read fully into
            // memory before the animation starts.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // marca del ejercicio actual
        ImageView ejer20 = findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        // Tints the step-20 marker red so the progress strip highlights the exercise that comes
        // after this rest.
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // imagen del programa
        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final LinearLayout info = findViewById(R.id.info);
        // Final copies so the anonymous click listener can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick and stays paused after the detail screen
                // closes, because onStop only schedules an auto-resume for a running timer; the
                // user must press continue.
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);

                startActivity(intent);
            }
        });

        // banner del pie
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only hide it again. When the monthly flag is false, the ad loads whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView textPauza = findViewById(R.id.textPausa);
        textPauza.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it sets both the total countdown length and the progress scale.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this); // voz

        // duracion en milisegundos
        final long duracion = (duration) * 1000;

        // informacion de la pausa activa
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(Pause_20.this);
            }
        });

        // inicia tiempo
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long l) {

                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    // Integer division truncates, so 59999 ms shows 59.
                    textView.setText(String.valueOf(l / 1000));
                    // Dividing by duration*10 = 600 maps the remaining milliseconds onto 0 to 100:
                    // 60000 gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (l / (duration * 10));

                    progressBar.setProgress(progress);

                    //Este trozo de código es importante, para poder continuar el temporizador donde se quedó
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and voice keys both default to true when absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejericicioReplace = ejercicioName;  // Nombre Original

                    ttsManager.initQueue(ejericicioReplace);
                }

                progressBar.setProgress(0);

                // Nuevo Intent - ejercicio 20
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  // no borrar evita parpadeo
                finishAffinity();   // borra del stack, y no lo puede ver con el botón atrás

                // si hacemos finish(); retrocede uno.
                // finishAffinity(); borra todos y no permite volver atrás
            }
        };
        countDownTimer.start();


        // boton x cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog builds and shows itself in its constructor, so the object is not used
                // afterwards. The countdown is paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // boton share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser. The countdown
                // stays paused until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken resume cue, then the GIF restarts and both flags are cleared, so
                    // the new timer's ticks are not cancelled.
                    String ejericicioReplace = getResources().getString(R.string.sn_weiter);         // Esprache

                    ttsManager.initQueue(ejericicioReplace);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Creamos un nuevo CountDownTimer junto con la función onTick para tener actualizado el textView del progressbar
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but still scales progress by the full duration, so the
                // bar continues where it stopped. With 42300 ms left, the first tick shows 42 and
                // progress 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            //Este trozo de código es importante, para poder continuar el temporizador donde se quedó
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Ends the same way as the first timer: optional whistle and voice, then
                        // exercise 20 with the task cleared.
                        String ejericicioReplace = ejercicioName;  // Nombre ejercicio Esprache

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejericicioReplace);
                        }
                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);  // no borrar evita parpadeo
                        finishAffinity();   // borra del stack, y no lo puede ver con el botón atrás
                    }
                    //Iniciamos el timer desde donde se quedó
                }.start();
            }
        });
        // boton de pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag and speaks. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value that continue resumes from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejericicioReplace = getResources().getString(R.string.sn_pause);         // Esprache

                    ttsManager.initQueue(ejericicioReplace);
                }
            }
        });

        // boton izquierda left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Sets isCanceled as well, so onStop does not schedule an auto-resume while this
                // screen closes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejericicioReplace = ejercicio0Name;  // Nombre ejercicio Esprache

                    ttsManager.initQueue(ejericicioReplace);
                }

                // Returns to exercise 19. Plain finish() removes only this screen, unlike the
                // finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  // no borrar evita parpadeo
                finish();
            }
        });
        // boton right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejericicioReplace = ejercicioName;  // Nombre ejercicio Esprache

                    ttsManager.initQueue(ejericicioReplace);
                }

                // Skips the rest of the pause and opens exercise 20 immediately.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);  // no borrar evita parpadeo
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused, because onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the continue logic, including its spoken cue, to restart
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume. A countdown the user had
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer at once instead of waiting for the next tick to
            // see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and the countdown stays paused
        // while the dialog is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a request that lists DEVICE_ID as a test device, then loads it into the bottom
        // banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
        if (mBottomBanner != null) {
            // Forwards the activity's resume and pause to the banner so its work follows the
            // activity's visibility.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    // Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit dialog in the constructor. Closing or continuing only
         * dismisses it, while exiting cancels the rest screen and returns to the workout screen.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);

            // Back or a tap outside dismisses the dialog. As with the close and continue buttons,
            // the countdown then stays paused until continue is pressed on the rest screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before finish so onStop does not mark the countdown for resume.
                    isCanceled = true;

                    finish();

                    // Opens the workout screen of this routine after this activity has been asked
                    // to finish.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));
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

    }
}
