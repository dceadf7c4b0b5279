package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise. No button stops the countdown directly. Buttons set
 * isPaused or isCanceled, and the next 100 ms tick cancels the running timer. Resuming builds a
 * new timer from timeRemaining.
 */
public class Pause_3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Both flags are read on every tick, so setting either one ends the current timer within about
     * 100 ms.
     */
    private boolean isPaused = false; // Estado de pausa
    private boolean isCanceled = false; // Estado de cancelación
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continuar restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0; // Tiempo restante
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    // Advertising
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    // Get the preference object for retrieving the value of given key.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This is the same file getPreferenceEditObject writes to,
        // so saved flags are visible here.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editor object to write the values into it corresponding to the given key.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Check for item's subscription value in preference by passing itemid.
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never saved reads as false, meaning not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    // Save item's subscription value to preference for future reference.
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientación para toda la app portrait or landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // PORTRAIT siempre
        // Su ventana será tal y como nosotros deseemos
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // Pricipal Nombre de todos los ejercicios
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";
        // Buscamos el texto que tendrá el scroll
        TextView textElemt = findViewById(R.id.titulo);
        // Establecemos el texto con la matriz
        textElemt.setText(ejercicioName);
        //Inicializamos el gif (Mas informacion del gif)
        gifImageView = findViewById(R.id.gifImageView);
        //Cargamos el gif desde assets
        try {
            //Nombre y lugar del GIF
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //Cargamos el ejercicio
            gifImageView.setBytes(bytes);
            // If the asset can't be opened, the IOException is swallowed and the screen runs on
            // without an animation.
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //SETEAR IMAGEN EJERCICIO 3 : Secuencia
        ImageView image = (ImageView) findViewById(R.id.ejer3);
        image.setImageResource(R.drawable.ic_ejercicios);
        //Teñimos el icono de rojo
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image1 = (ImageView) findViewById(R.id.image);
        image1.setImageResource(R.drawable.clases_b_01);
        // LinearLayout info con funcion OnClick si tocamos saldrá texto explicativo y fin
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout LinearLayout1 = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown. On return, onStart restarts the gif but the
        // timer stays paused until Continuar is tapped.
        LinearLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Detenemos el gif
                gifImageView.stopAnimation();
                // Pausar temporizador
                isPaused = true;
                // Mandar informacion para el detalle de el ejercicio
                Intent a = new Intent(Pause_3.this, DetailActCls.class);
                a.putExtra("titulo", titulo);
                a.putExtra("desc", desc);
                a.putExtra("gif", gif);
                a.putExtra("video", video);
                startActivity(a);
            }
        });
        // Find the Bottom large banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check if user has purchased or not.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when monthlyId is true. The nested biyearlyId and yearlyId checks hide
            // the same banner again, so only monthlyId decides whether ads load.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Show the ads
            setUpBottomBanner();
        }
        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);
        // PREFERENCIA:TEXTO AL HABLAR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duración de la pausa en segundos
        String pausa = "10";
        //Le decimos la duracion de Pausa a este temporizador
        duration = Integer.parseInt(pausa);
        //Cargamos el progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        //Cargamos y pasamos el texto del temporizador
        textView = findViewById(R.id.timer);
        //TTSManager Hablar
        ttsManager = new TTSManager();
        // This must run before any timer or button calls initQueue.
        ttsManager.init(Pause_3.this);
        //Resto del temporizado
        int resta = duration;
        //Valor total del temporizador
        long millis = resta * 1000;
        // BOTÓN INFORMACIÓN
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //INFORMACIÓN IMPORTANTE
                DialogInfoGiantSet DialogInfoGiantSet = new DialogInfoGiantSet(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_3.this);
            }
        });//Creamos un temporizado con la duración y parametros definidos anteriormente
        // Ticks every 100 ms over resta * 1000 ms, which is 10 * 1000 = 10000 ms for the 10 s
        // pause.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el temporizador y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the pause left, because duration * 10 is 1% of the total in
                    // ms. With 7500 ms left, 7500 / 100 = 75. The text shows whole seconds,
                    // truncated, so 7500 ms reads "7".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar tiempo restante
                } else {
                    // A cancelled timer never calls onFinish. Only the new timer built by
                    // Continuar can finish the pause.
                    cancel(); // Detener el temporizador si está pausado o cancelado
                }
            }

            // Reached only when no button paused or cancelled the countdown for the whole 10 s.
            @Override
            public void onFinish() {
                // PITO al terminar el temporizador
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // VOZ sigue activada o la puedes desactivar en preferencias
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Finalmente la barra de progreso se reinicia a 0
                progressBar.setProgress(0);
                // Iniciar el siguiente Intent
                Intent a = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the activities below this one in the task that
                // share its affinity, so Back from MainActivity3 doesn't return to this pause.
                finishAffinity();
            }

        };// Iniciamos el temporizador
        // onStop pauses a running countdown while the screen is hidden, and onStart continues it; a
        // countdown the user paused stays paused.
        countDownTimer.start();
        //BOTÓN CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogCerrarRutina
                DialogCerrarRutina desafioCanceladoud = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_3.this);
                // Detenemos animación del gif
                gifImageView.stopAnimation();
                // Pausar temporizador
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos animación del gif
                gifImageView.stopAnimation();
                // Pausar temporizador
                isPaused = true;
                // Compartir
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, ShareSub);
                // Sharing leaves the countdown paused until Continuar is tapped.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // BOTÓN CONTINUAR
        ImageView buttonOk = (ImageView) findViewById(R.id.continuar);
        // Both flags are cleared before the new timer starts, so its own ticks don't cancel it at
        // once. The old timer is cancelled first.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VOZ sigue activada o la puedes desactivar en preferencias
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Continuar animación del gif
                gifImageView.startAnimation();
                // Reanudar temporizador
                isPaused = false;
                // Quitar la cancelación del temporizador
                isCanceled = false;
                // Cargar el valor del temporizador
                long millis = timeRemaining;
                // Temporizador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el temporizador y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar tiempo restante
                        } else {
                            cancel(); // Detener el temporizador si está pausado o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Anunciamos el siguiente ejercicio
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // Finalmente la barra de progreso se reinicia a 0
                        progressBar.setProgress(0);
                        // Iniciar el siguiente Intent
                        Intent a = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };// Iniciamos el temporizador
                // Each tap builds and starts a new CountDownTimer in place of the cancelled one; it
                // shares timeRemaining and the flags.
                countDownTimer.start();
            }
        });
        // BOTÓN PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenemos animación del gif
                gifImageView.stopAnimation();
                // Pausar temporizador
                isPaused = true;
                // VOZ sigue activada o la puedes desactivar en preferencias
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        }); // BOTÓN HACIA ATRÁS
        // Both arrows set the flags before leaving because the timer outlives this screen.
        // Otherwise a running countdown could still reach onFinish and open MainActivity3 after
        // navigation.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar temporizador
                isPaused = true;
                // Cancelar temporizador
                isCanceled = true;
                //CONFIGURAMOS EL TEXTO PARA PONER
                // VOZ sigue activada o la puedes desactivar en preferencias
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Iniciar el siguiente Intent
                Intent a = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity() used when the
                // countdown ends.
                finish();
            }
        });
        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar temporizador
                isPaused = true;
                // Cancelar temporizador
                isCanceled = true;
                //CONFIGURAMOS EL TEXTO PARA PONER
                String text = ejercicioName;
                // VOZ sigue activada o la puedes desactivar en preferencias
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    ttsManager.initQueue(text);
                }
                // Iniciar el siguiente Intent
                Intent a = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // La app vuelve a entrar desde atrás
    @Override
    protected void onStart() {
        super.onStart();
        // Continuar animación del gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // La app se cierra volviendo a atrás
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detenemos animación del gif
        gifImageView.stopAnimation();
    }

    /**
     * super isn't called, so Back never leaves directly. It opens the close dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        // DialogCerrarRutina
        DialogCerrarRutina desafioCanceladoud = new DialogCerrarRutina(Pause_3.this);
        // Detenemos animación del gif
        gifImageView.stopAnimation();
        // Pausar temporizador
        isPaused = true;
    }

    /**
     * Requests from DEVICE_ID are marked as test requests by addTestDevice.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Begin loading the banner.
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener on the mBottomBanner.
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

    //DialogCerrarRutina por referencia
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only need to create the
         * object.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //El diálogo no tendrá títudo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //El diálogo se cierra al tocar fuera del área del diálogo
            dialog.setCancelable(true);
            //Cargamos el cuadro de diálogo personalizado
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or choosing Continuar only dismisses the dialog. The countdown stays
                    // paused until the screen's own Continuar button is tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Detenemos el desafío si se cierra app
                    isCanceled = true;
                    // isCanceled makes the next tick cancel the timer, so it can't open
                    // MainActivity3 after the routine has been left.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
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
