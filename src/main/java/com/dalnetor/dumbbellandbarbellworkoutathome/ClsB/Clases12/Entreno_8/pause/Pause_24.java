package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioGif;
    private AdView mBottomBanner;
    // ID de los dispositivos de pruebas, se utiliza para poder ver anuncios de prueba
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicio0Name;
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioVideo;

    /**
     * Permite el acceso al objeto SharedPreferences en las actividades
     * @return devuelve el objeto SharedPreferences
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Permite el acceso a la edicion de las Preferences en las actividades
     * @return devuelve la Edicion de las Preferences
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Lee el valor de la preferencia que te interesa
     * @param key  Identificador de la preferencia a leer
     * @return Devuelve true si está suscrito, false si no es así
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Establece el valor de la preferencia que te interesa
     * @param key Identificador de la preferencia a cambiar
     * @param value el valor que que desees guardar en las preferencias
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioDesc;

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fija la orientacion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the left button announces the same name as
        // the right button.
        ejercicio0Name = getResources().getString(R.string.man_m3_15);

        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // inicializa la imagen GIF que aparecera en pantalla
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;

        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // If the asset cannot be opened, the exception is ignored and the GIF view stays
            // empty.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer0 = findViewById(R.id.ejer24);
        ejer0.setImageResource(R.drawable.ic_ejercicios);
        ejer0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_15);

        // Final local copies are what the anonymous listener captures, taken from the values set
        // above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open. It only
                // resumes when the play button is pressed.
                isPaused = true;

                Intent i1 = new Intent(Pause_24.this, DetailActCls.class);
                i1.putExtra("titulo", titulo1);
                i1.putExtra("desc", desc1);
                i1.putExtra("gif", gif);
                i1.putExtra("video", video);
                startActivity(i1);
            }
        });

        // Banner de publicidad inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // si ya se ha suscrito, no mostrara la publicidad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hace que los anuncios desaparezcan de la pantalla de los diferentes inicios
            mBottomBanner.setVisibility(View.GONE);
            // si ya se ha suscrito, no mostrara la publicidad
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hace que los anuncios desaparezcan de la pantalla de los diferentes inicios
                mBottomBanner.setVisibility(View.GONE);
                // si ya se ha suscrito, no mostrara la publicidad
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hace que los anuncios desaparezcan de la pantalla de los diferentes inicios
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // preferencias por defecto de la aplicacion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_24.this);
        // tiempo predeterminado
        String time = "60";
        // The pause is always 60 seconds. sharedPref is not consulted for its length.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // rota en espejo
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // inicialización de texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // tiempo en milisegundos
        long total = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase15(Pause_24.this);
            }
        });

        countDownTimer = new CountDownTimer(total, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // The pause button works through these flags. On its next tick the timer sees them
                // and cancels itself, and the play button then starts a new timer from
                // timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress is the share of time left, scaled by duration: with duration 60 the
                    // divisor is 600, so 60000 ms left gives 100 and 30000 ms gives 50.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    // This is the only place the resume point is saved. The play button restarts
                    // from the last value stored here.
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // El temporizador se pausa o cancela si isPaused o isCanceled son verdaderos
                    cancel();
                }
            }

            public void onFinish() {
                // Both preferences default to true when never set. The whistle plays only when the
                // first timer finishes; the resumed timer's onFinish announces the name only.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // activa el texto hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                // Zero resources turn off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Clears this activity and the ones below it in the task, so going back from
                // MainActivity24 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonPartir = findViewById(R.id.buttonShare);
        buttonPartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // Añade datos para compartir
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Cargar un selector
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // activa el texto hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                // starts the GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // timeRemaining stays 0 until a tick has stored a value.
                long totalTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divides by the full duration rather than by the resumed total, so
                            // the bar continues from where it stopped. For example, resuming at
                            // 30000 ms shows 50 again.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // El temporizador se pausa o cancela si isPaused o isCanceled son verdaderos
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // activa el texto hablado
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // activa el texto hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled makes the running timer cancel on its next tick. Without it,
                // the timer could still reach onFinish and open MainActivity24 after this screen
                // has moved on.
                isCanceled = true;

                // activa el texto hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the automatic end of the countdown,
                // which calls finishAffinity().
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Stops the running countdown for the same reason as the left button, before
                // opening MainActivity24 directly.
                isCanceled = true;

                // activa el texto hablado
                if(sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * These flags start false, so the first timer runs as soon as it is started. The anonymous
     * listeners and timers in onCreate read and write them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation whenever the screen returns to the foreground, whatever the value
        // of isPaused. A countdown paused by onStop is resumed here too.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It shows the close dialog
        // and leaves the countdown paused, even if the dialog is then dismissed.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is an inner class so its buttons can reach isCanceled and finish() of the enclosing
     * activity. The constructor shows the dialog itself, and callers drop the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Set before finish() so a pending tick cancels the countdown instead of
                    // letting onFinish open MainActivity24.
                    isCanceled = true;

                    finish();
                    // Leaving the routine returns to the Clase12ActivityEntreno8 screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));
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

    /**
     * Inicializa el anuncio (publicidad)
     */
    private void setUpBottomBanner() {
        // Configura un listener para observar los eventos del anuncio
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Crea una nueva solicitud de anuncio
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Carga la AdView
        mBottomBanner.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, and its pause, resume and destroy calls follow the
        // activity lifecycle.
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
