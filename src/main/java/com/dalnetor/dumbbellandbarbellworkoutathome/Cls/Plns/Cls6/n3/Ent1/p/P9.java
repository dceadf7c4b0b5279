package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    //banner view
    private AdView mBottomBanner;

    //test device id for the ad request
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //shared preferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file is separate from the default preferences read into
        // sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //shared pref editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get value from shared preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    // write value to shared preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously. Its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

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

    //text to speech
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //dialogo de info
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and the countdown before the info dialog opens over the
                // exercise.
                gifImageView.stopAnimation(); //detiene el gif
                isPaused = true;  //detiene el  temporisador de cuenta regresiva

                DialogInfoClases6Nivel3Entreno1 rutinaDialog = new DialogInfoClases6Nivel3Entreno1(P9.this);
            }
        });

        TextView tvNamePause = findViewById(R.id.textPausa);
        TextView tvNameEjer = findViewById(R.id.titulo);

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        tvNameEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view stays empty and the exercise still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // sin gif si no se puede leer el asset
        }

        //aqui se coloca el numero del ejercicio o label si se desea
        ImageView imgNumEjer = findViewById(R.id.ejer9);
        imgNumEjer.setImageResource(R.drawable.ic_ejercicios);
        imgNumEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //si se desea poner fotos en la parte superior debajo del clock
        ImageView imgMascota = findViewById(R.id.image);
        imgMascota.setImageResource(R.drawable.clases_06);

        //copias para el listener
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused, not cancelled, so returning from the detail screen
                // needs "continuar" to resume.
                gifImageView.stopAnimation(); //detiene el gif
                isPaused = true;  //detiene el  temporisador de cuenta regresiva

                //aqui se manda el usuario a DetailActCls para ver la descripcion del ejercicio
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //banner solo sin suscripcion
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is stored as true.
        // Missing keys read as false, so the banner is shown.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //setup the ad listener
            setUpBottomBanner();
        }

        tvNamePause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds: 40 gives 40000 ms for the countdown.
        duration = Integer.parseInt("40"); // valor en segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180); // Set initial rotation to 180 degrees
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Calcula el milisegundo a partir de la definición de la duración
        long durationInMillis = duration * 1000L;

        // Ticks every 100 ms. The shown seconds are rounded down, so 39999 ms displays 39.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only raises a flag, so the countdown stops at its next tick, up to 100
                // ms after the click. The last value stored in timeRemaining is where the resumed
                // countdown starts.
                if (!isPaused && !isCanceled) {
                    // Calcula el tiempo restante en segundos
                    long seconds = millisUntilFinished / 1000;

                    // Progreso restante en porcentaje (0-100)
                    int dividend = (int) (millisUntilFinished / (duration * 10));

                    // Actualiza el texto y el ProgressBar
                    textView.setText(String.valueOf(seconds));
                    // Progress is the remaining time as a percentage of the full duration. With
                    // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // 399 ms gives 0.
                    progressBar.setProgress(dividend);

                    // Guarda el tiempo restante para continuar
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el intervalo cuando el tiempo esta en pausa
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Cronómetro finalizado, reproducir un sonido
                if (sharedPref.getBoolean("pito", true)) {
                    // The "pito" and "voz" settings default to true when never set.
                    SoundPool.playWhistle(getApplicationContext()); // play whistle /beep :P
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseNameValue = ejercicioName;
                    ttsManager.initQueue(exerciseNameValue);
                }

                // The last tick can leave a small nonzero value, such as 1 at 500 ms, so the bar
                // is cleared explicitly.
                progressBar.setProgress(0);// Poner el timer progressBar a cero

                // El cronómetro esta hecho, se llama a la siguiente activity
                Intent intent = new Intent(P9.this, M9.class); // <-- LLamar a la class siguente
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so the next
                // exercise starts without the previous screens behind it.
                finishAffinity();

            }
        };
        countDownTimer.start();

        //para cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina info_tres = new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation(); //detiene el gif
                isPaused = true;  //detiene el  temporisador de cuenta regresiva
            }
        });

        //para mostrar opciones para compartir app
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); //detiene el gif
                // Sharing pauses the exercise the same way, since the chooser covers the screen.
                isPaused = true;  //detiene el  temporisador de cuenta regresiva

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Agregar un OnClickListener a la imageView "continuar"
        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  if (sharedPref.getBoolean("voz", true)) {
                      String textToConvert = getResources().getString(R.string.sn_weiter);
                      ttsManager.initQueue(textToConvert);
                  }
                  gifImageView.startAnimation(); //inicia o continua el gif
                  // Both flags must be cleared, or the new timer's first tick would see them and
                  // cancel it at once.
                  isPaused = false; //para continuar contador con false
                  isCanceled = false;
                  // Obtener el tiempo restante del temporizador
                  long remainingTime = timeRemaining;

                  // The paused timer was cancelled, so resuming builds a new countdown from the
                  // saved timeRemaining rather than restarting from the full duration.
                  if (countDownTimer != null) {
                      countDownTimer.cancel();
                  }
                  countDownTimer = new CountDownTimer(remainingTime, 100) {
                      @Override
                      public void onTick(long millisUntilFinished) {
                          if (!isPaused && !isCanceled) {
                              // Calcula el tiempo restante en segundos
                              long seconds = millisUntilFinished / 1000;

                              // Progreso restante en porcentaje (0-100)
                              int dividend = (int) (millisUntilFinished / (duration * 10));

                              // Actualiza el texto y el ProgressBar
                              textView.setText(String.valueOf(seconds));
                              // Still divides by the full duration, so after a resume the bar
                              // continues from where it stopped instead of refilling to 100.
                              progressBar.setProgress(dividend);

                              // Guarda el tiempo restante para continuar
                              timeRemaining = millisUntilFinished;
                          } else {
                              // Cancelar el intervalo cuando el tiempo esta en pausa
                              cancel();
                          }
                      }
                    @Override
                    public void onFinish() {
                      if (sharedPref.getBoolean("pito", true)) {
                          // The "pito" and "voz" settings default to true when never set.
                          SoundPool.playWhistle(getApplicationContext()); // play whistle /beep :P
                      }
                      if (sharedPref.getBoolean("voz", true)) {
                          String exerciseNameValue = ejercicioName;
                          ttsManager.initQueue(exerciseNameValue);
                      }

                      progressBar.setProgress(0);// Poner el timer progressBar a cero

                        // El cronómetro esta hecho, se llama a la siguiente activity
                        Intent intent = new Intent(P9.this, M9.class); // <-- LLamar a la class siguente
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                    };
                    // Fin del intervalo del contador
                    countDownTimer.start();
                }
            });

        // Agregar un OnClickListener a la imageView "pausa"
        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause keeps timeRemaining, which the resume listener reads.
                gifImageView.stopAnimation(); //detiene el gif
                isPaused = true;  //detiene el  temporisador de cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    String textToConvert = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToConvert);
                }
            }
        });


        // Agregar un OnClickListener a la imageView "left"
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;  // Pause the timer
                // Setting isCanceled as well as isPaused makes the running countdown cancel itself
                // on its next tick while this screen is being replaced.
                isCanceled = true;  // Cancela el timer
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the name held in ejercicio0Name, not this screen's
                    // exercise name.
                    String exerciseNameValue = ejercicio0Name;
                    ttsManager.initQueue(exerciseNameValue);
                }

                // Ir al ejercicio anterior
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer ending, manual navigation finishes only this activity.
                finish();
            }
        });

        // Agregar un OnClickListener a la imageView "right"
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;  // Pause the timer
                isCanceled = true;  // Cancela el timer
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseNameValue = ejercicioName;
                    ttsManager.initQueue(exerciseNameValue);
                }
                // Ir al ejercicio siguiente
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible again, independent of
        // isPaused.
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
        // Stopping the animation here keeps it from running while the activity is not visible.
        gifImageView.stopAnimation();
    }

    //para cerrar rutina
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly. It pauses the timer and opens the
        // close-routine dialog.
        DialogCerrarRutina info = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation(); //detiene el gif
        isPaused = true;  //detiene el  temporisador de cuenta regresiva
    }

    /**
     * Building an instance shows the dialog at once. Because it is cancelable, tapping outside or
     * pressing Back dismisses it like the X does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView equis = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            equis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // "continuar" is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick still pending cancel its timer before this screen
                    // closes and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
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
        //build banner request for ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //load the ad into the banner
        mBottomBanner.loadAd(adRequest);

        // setup the ad listener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Resume, pause, and destroy AdView as appropriate

    @Override
    public void onResume() {
        super.onResume();
        // The banner view is kept even when hidden for subscribers, so these calls also run on the
        // hidden banner.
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
