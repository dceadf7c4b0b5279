package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    // Header
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Same named private file that the subscription flags are read from.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    //--- Store the given value under the desired key in SharedPrefs ---//
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously on the calling thread, and its boolean result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;

    // Variable para la ruta del gif y el nombre del ejercicio
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation cannot recreate the activity, which would rerun
        // onCreate and start another timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        // Cambiar el nombre del titulo con el idioma y texto del recurso arriba
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        // Cargamos el gif dinamicamente desde la carpeta assets
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the exception is dropped and the view stays
        // without an animation, while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Cargamos la imagen dinamicamente segun la seccion
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Cargamos la imagen dinamicamente segun la seccion
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Transferir ruta de imagen y nombre del ejercicio a otro activity cuando toquemos el boton de Info
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused halts the countdown at its next tick, and only the continuar
                // button restarts it.
                isPaused = true;
                Intent send = new Intent(Pause_15.this, DetailActCls.class);
                send.putExtra("titulo", titu);
                send.putExtra("desc", des);
                send.putExtra("gif", g);
                send.putExtra("video", v);
                startActivity(send);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The ad loads only when the monthly flag is false. The nested checks set the same GONE
        // state again.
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

        //Texto en el titulo en la pausa
        TextView titulopausa = (TextView) findViewById(R.id.textPausa);
        titulopausa.setText(R.string.preparate);

        // Default preferences, separate from PREF_FILE. "pito" and "voz" count as on when they
        // have never been stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion de la pausa en segundos
        duration = Integer.parseInt("60");

        // progreso circular
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the circle fills from the left toward the right.
        progressBar.setRotation(180); // Rotar 180 grados para circulo de izquierda a derecha

        // Texto que mostrara el contador
        textView = (TextView) findViewById(R.id.timer);

        // Cargar el motor de voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo
        final long startTime = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself on construction, and the countdown stays paused after it
                // closes.
                new DialogInfoClase9Entreno5(Pause_15.this);
            }
        });

        // Iniciar el progreso circular
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling this timer on its next tick, 100 ms at most after a
                // flag is set. timeRemaining keeps the last ticked value, so a resume can restart
                // up to 100 ms later than the real stop point.
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated, so 59999 ms shows 59 and the last 999 ms show 0.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Progress counts down from 100 to 0 over the pause. With duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and anything under
                    // 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // Se ejecutara el codigo de abajo al terminar el tiempo
                // Activar el pitido segun las preferencias
                if (sharedPref.getBoolean("pito", true)) {
                    // Whistle only when the "pito" preference is on, or was never set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Activar la voz segun las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empieza ubicando el progresbar en 0
                progressBar.setProgress(0);
                // Despues de cumplido el tiempo abrira la siguiente pantalla
                Intent siguiente = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(siguiente);
                // Para eliminar la animacion y no se vea el fondo
                overridePendingTransition(0, 0);
                // Para no poder regresar a esta actividad con el boton atras y regrese directo al home
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // reanuda el tiempo
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Activar la voz segun las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Iniciar el gif
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // sees them set and cancels it straight away.
                isPaused = false;
                isCanceled = false;
                // Iniciar el timer con el tiempo restante
                long remainingTimeMillis = timeRemaining;
                // Resuming always cancels the earlier timer and creates a fresh one from
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's onFinish, this path follows the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        // Se ejecutara el codigo de abajo al terminar el tiempo
                        // Anunciar el siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            // Whistle only when the "pito" preference is on, or was never set.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Empieza ubicando el progresbar en 0
                        progressBar.setProgress(0);
                        // Despues de cumplido el tiempo abrira la siguiente pantalla
                        Intent siguiente = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(siguiente);
                        // Para eliminar la animacion y no se vea el fondo
                        overridePendingTransition(0, 0);
                        // Para no poder regresar a esta actividad con el boton atras y regrese directo al home
                        finishAffinity();
                    }
                }.start();
            }
        });

        // detiene el tiempo
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Activar la voz segun las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // BOTON PREVIOUS - REGRESO al MainActivity
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Detiene el tiempo
                isPaused = true;
                isCanceled = true;
                // Activar la voz segun las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent anterior = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(anterior);
                // Para eliminar la animacion y no se vea el fondo
                overridePendingTransition(0, 0);
                // Para sobreescribir la activity para ir a la siguiente
                finish();
            }
        });

        // BOTON NEXT - SIGUIENTE MainActivity
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //detiene el tiempo
                isPaused = true;
                isCanceled = true;
                // Activar la voz segun las preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent siguiente = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(siguiente);
                // Para eliminar la animacion y no se vea el fondo
                overridePendingTransition(0, 0);
                // Para sobreescribir la activity para ir a la siguiente
                finish();
            }
        });
    }

    // Mantener el gif animado al volver de otras actividades si es necesario
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the foreground, even while the countdown
        // remains paused.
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
        // Stops decoding the gif while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It pauses the timer and
        // asks through the dialog instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown from the constructor, and the instance is not kept. Close and
     * Continue only dismiss it, so the timer stays paused until the continuar button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside also dismisses the dialog and leaves the pause in effect.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the timer on its next tick so it does not launch the next exercise
                    // after the routine is left.
                    isCanceled = true;
                    // Cierra la activity
                    finish();
                    // Regresa al MainActivity de clases del entreno
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno12.class));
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

    private void setUpBottomBanner() {
        // Setup bottom Banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Metodo que se debe reanudar en el ciclo de vida del ejercicio para Banner
    @Override
    public void onResume() {
        // Resumes the banner with the activity. The null check covers a view that was not found.
        super.onResume();
        // Resume Banner Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Metodo que se debe poner en pausa en el ciclo de vida del ejercicio para Banner
    @Override
    public void onPause() {
        // Pauses banner activity while the screen is not in the foreground.
        super.onPause();
        // Pause Banner Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Metodo que se debe destruir en el ciclo de vida del ejercicio para Banner
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        // Destroy Banner Adview
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
