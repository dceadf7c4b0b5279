package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    //Crear Id de Prefeerencia
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This is the same file that saveSubscribeItemValueToPref writes
        // to.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Obtener valores booleanos de SharedPreference
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    //Guardar de manera permanente al estar registrado
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        editor.putBoolean(itemId, value).commit();
    }

    //Crear Preferencia
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    //variable para servicio Text to Speech
    private TTSManager ttsManager = null;
    //Detener Pausar al salir
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait. A rotation would recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous exercise's name is spoken by the back button. This exercise's name is
        // spoken when the timer ends or on next.
        ejercicio0Name = getResources().getString(R.string.est_73);
        ejercicioName = getResources().getString(R.string.est_74);
        ejercicioDesc = getResources().getString(R.string.Desc_est_74);
        ejercicioGif = "est_74.gif";
        ejercicioVideo = "kxjVfecBkgk";

        /*Ocultar las imagenes de mas de 7 por clase->*/
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        /*<-*/

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Obtener la referencia al ImageView en tu layout
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Obtener la referencia al InputStream del GIF desde la carpeta assets
        try {
            // If the asset cannot be opened or read, the exception is swallowed and the GIF view
            // stays empty. The screen and timer still run.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        //Cambiar tinte de Imagenes
        ImageView lista5 = findViewById(R.id.ejer5);
        lista5.setImageResource(R.drawable.ic_ejercicios);
        lista5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotoPlan = findViewById(R.id.image);
        fotoPlan.setImageResource(R.drawable.est_clases_12);

        /*Activity Detail Ejercicio*/
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout infoCard = findViewById(R.id.info);
        infoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing makes the timer cancel itself at its next tick. When the user comes
                // back, the count stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        /*Not pro*/
        //ANUNCIO BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Ads load only when none of the three subscription flags is true. A missing key reads as
        // false, so ads are shown.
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

        /*Reloj circular*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Preferencias de sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds. It feeds both the millisecond total and the progress
        // scale.
        duration = Integer.parseInt("30");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it fills and empties from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Inicializando servicio Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir la duración en milisegundos
        long millis = duration * 1000;

        /*Reloj Inicial*/
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is only noticed on the next tick, up to 100 ms later. The
                // timer then cancels itself, so onFinish never runs and M5 is not opened.
                if (!isPaused && !isCanceled) { // Verificar si no está en pausa ni cancelado
                    // Actualizar el TextView y el ProgressBar con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0 to 100 scale for a 30 second duration. For
                    // example, 30000 ms / (30 * 10) = 100 and 15000 ms / 300 = 50, so the bar
                    // empties as the count runs down.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Almacenar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el contador si está en pausa o cancelado
                }
            }

            public void onFinish() {
                //sonido whistle
                boolean pitoEnabled = sharedPref.getBoolean("pito", true);
                if (pitoEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Activar o desactivar la voz del Servicio Text to Speech
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    //Servicio Text to Speech
                    String enunciado = ejercicioName;
                    // Llama al método initQueue de TTSManager para reproducir el texto personalizado
                    ttsManager.initQueue(enunciado);
                }
                // Establecer el progreso en 0 cuando terminemos
                progressBar.setProgress(0);

                // Se abre otra actividad para dar una pausa durante el set
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);

                // Transición solo en esta área sin animación de actividad.
                overridePendingTransition(0, 0); //Sin transición
                // Closes this activity and the ones below it in the task that share its affinity.
                // Back from M5 will not return to this screen.
                finishAffinity(); //Cierra actividades
            }
        }.start();

        //Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object builds and shows the dialog. Closing it does not resume the
                // timer; only the continue button does.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir aplicativo
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el ejercicio actual al hacer clic en el botón
                gifImageView.stopAnimation();
                isPaused = true; // Marcar que el ejercicio está pausado

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Botón Continuar
        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Activar o desactivar la voz del Servicio Text to Speech
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    //Servicio Text to Speech para iniciar el temporizado
                    String enunciado = getResources().getString(R.string.sn_weiter);
                    // Llama al método initQueue de TTSManager para reproducir el texto personalizado
                    ttsManager.initQueue(enunciado);
                }
                // Reiniciar el GifImageView y continuar con el temporizador
                gifImageView.startAnimation();
                isPaused = false; // Marcar que el ejercicio ya no está pausado
                isCanceled = false; // Marcar que el contador no está cancelado

                // Continuar el contador exactamente en el mismo punto que se detuvo
                long remaining = P5.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si no está en pausa ni cancelado
                            // Actualizar el TextView y el ProgressBar con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scale as the first countdown, based on the full
                            // duration rather than the time left at resume. The bar therefore
                            // continues from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Almacenar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el contador si está en pausa o cancelado
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        //Servicio Text to Speech
                        String enunciado = ejercicioName;
                        // Llama al método initQueue de TTSManager para reproducir el texto personalizado
                        boolean pitoEnabled = sharedPref.getBoolean("pito", true);
                        if (pitoEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(enunciado);
                        }
                        // Establecer el progreso en 0 cuando terminemos
                        progressBar.setProgress(0);

                        // Se abre otra actividad para dar una pausa durante el set
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);

                        // Transición solo en esta área sin animación de actividad.
                        overridePendingTransition(0, 0); //Sin transición
                        finishAffinity(); //Cierra actividades
                    }
                }.start();
            }
        });

        //Botón Pausar
        ImageView imagePausa = (ImageView) findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el ejercicio actual al hacer clic en el botón
                gifImageView.stopAnimation();
                isPaused = true; // Marcar que el ejercicio está pausado
                //Activar o desactivar la voz del Servicio Text to Speech
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    //Servicio Text to Speech
                    String enunciado = getResources().getString(R.string.sn_pause);
                    // Llama al método initQueue de TTSManager para reproducir el texto personalizado
                    ttsManager.initQueue(enunciado);
                }
            }
        });
        //Botón Back //Anterior
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        // Cancels the countdown before moving back to M4 so it cannot later open M5.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marcar que el ejercicio está pausado y cancelado
                isPaused = true;
                isCanceled = true;
                //Activar o desactivar la voz del Servicio Text to Speech
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    //Servicio Text to Speech
                    String enunciado = ejercicio0Name;
                    // Llama al método initQueue de TTSManager para reproducir el texto personalizado
                    ttsManager.initQueue(enunciado);
                }
                // Abre la actividad anterior
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                // Transición solo en esta área sin animación de actividad.
                overridePendingTransition(0, 0); //Sin animación
                // Only this screen is closed, unlike when the timer ends, so the activities below
                // it stay on the stack.
                finish(); //Cierra la actividad actual
            }
        });
        //Botón Next//Siguiente
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of this exercise and goes straight to M5, the same target as when the
        // timer ends.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marcar que el ejercicio está pausado y cancelado
                isPaused = true;
                isCanceled = true;
                //Activar o desactivar la voz del Servicio Text to Speech
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    //Servicio Text to Speech
                    String enunciado = ejercicioName;
                    // Llama al método initQueue de TTSManager para reproducir el texto personalizado
                    ttsManager.initQueue(enunciado);
                }
                // Abre la siguiente actividad de tiempo
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                // Transición solo en esta área sin animación de actividad.
                overridePendingTransition(0, 0); //Sin animación
                finish(); //Cierra la actividad actual
            }
        });

    }

    /**
     * The GIF restarts whenever the screen becomes visible, even if the timer is still paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); //Iniciar la animación cuando la actividad vuelva a estar en primer plano
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops decoding frames while the screen is not visible.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); //Detener la animación
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It only opens the exit
        // dialog and pauses the timer.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        /*Para cerrar la rutina con retroceso*/
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //BUTTON

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // establecer isCanceled en true para cancelar la actividad de cuenta atrás.
                    isCanceled = true;
                    finish();

                    //En cualquier caso salir de la rutina salir al menu de clases
                    startActivity(new Intent(getApplicationContext(), C11Act.class));
                }
            });
            //Quedarse en la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*Not pro*/
    //ANUNCIOS
    private void setUpBottomBanner() {

        // Requests from the listed device are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Código a ser ejecutado cuando un anuncio ha terminado de cargarse.
                            }

                            @Override
                            public void onAdClosed() {
                                // Código a ser ejecutado después de que el usuario haga clic en un anuncio
                                // y luego regrese a la aplicación después de abrir la página de destino del anuncio.
                            }
                        });
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Resume, pause, destroy the advertisements
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so this also reaches a
        // banner that never loaded an ad.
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
