/*
 * Shows a rest countdown before the next exercise. It displays that exercise's title, GIF and
 * images, counts 60 seconds down on a rotated progress bar and a number, then may whistle and
 * speak the exercise name before opening MainActivity13. The isPaused, isCanceled and
 * timeRemaining fields are the state shared by every tick and button. Pausing controls set
 * isPaused, and the next tick then cancels the timer. Continue clears the flags and starts a new
 * timer from timeRemaining. onStop and onStart use resumeOnStart to do the same thing
 * automatically. Subscription flags in a private preferences file decide whether the bottom ad
 * banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    // Animacion Boton
    private GifImageView gifImageView;

    // Contador Progresbar
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    // Text To Speech
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts or leaves the countdown; each tick checks it, and only the
     * continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by navigation or the exit dialog; like isPaused, it makes
     * the next tick cancel, and continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; the continue handler uses it as the length of
     * the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so that onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken only by the back arrow before it opens MainActivity12.
     */
    String ejercicio0Name;


    // Banner de anuncios inferior
    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the pito and voz settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String PrefKey) {
        // Returns false for a key that was never saved, so a user with no stored purchase is
        // treated as unsubscribed.
        return getPreferenceObject().getBoolean(PrefKey, false);
    }
    public void saveSubscribeItemValueToPref(String PrefKey, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(PrefKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //Variables para todas las Paginas
        ejercicio0Name   = getResources() .getString(R.string.barra_m1_8);
        // Name, description, GIF and video of the upcoming exercise; the name is also spoken when
        // the countdown ends or the forward arrow is used.
        ejercicioName   = getResources() .getString(R.string.man_m2_3);
        ejercicioDesc   = getResources() .getString(R.string.Desc_man_m2_3);
        ejercicioGif    = "man_m2_3.gif";
        ejercicioVideo  = "IlJeJOsm86A";

        // Nombre Tittulo
        TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Animacion del GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; an IOException is swallowed, so a missing
            // asset leaves the view empty while the rest of the screen keeps working.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView .setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //Imagen Parte del Cuerpo
        ImageView ejer13View = findViewById(R.id.ejer13);
        ejer13View.setImageResource(R.drawable.ic_ejercicios);
        ejer13View.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        //Imagen de la Busqueda
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);//IMAGE


        //Pasar la informacion, del gif  del Tittulo para la siguiente Ventana
        // junto con sus imagenes
        final String titulo1  = ejercicioName;
        final String desc     = ejercicioDesc;
        final String gif      = ejercicioGif;
        final String video    = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the next tick cancels the timer; the
        // countdown restarts only through continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//Parar la animacion
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo" ,titulo1);
                intent.putExtra("desc"   ,desc);
                intent.putExtra("gif"    ,gif);
                intent.putExtra("video"  ,video);
                startActivity(intent);
            }
        });

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Con cualquier subscripcion (mensual, semestral o anual) se oculta el banner;
        // sin subscripcion se activa el banner de AdMob
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner, and no ad request is
            // built.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Only a user with none of the three flags loads an ad.
            setUpBottomBanner();
        }


        //TextView de la Activity Countdown
        TextView timerTextView = findViewById(R.id.textPausa);
        timerTextView.setText(R.string.preparate);

        // Countdown Progresbar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 60 seconds. The value sets the timer length and scales the
        // progress bar.
        duration = Integer.parseInt("60");    //Cambiar el tamano del contador

        // The bar is rotated 180 degrees, so as progress shrinks it drains from the opposite side.
        progressBar = findViewById(R.id.progressBar); //Barra de progreso
        // rotate 180 degrees
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);//Texto Numerico
        // Text To Speech
        ttsManager = new TTSManager();
        // TTS is initialised here, before any tick or button can queue speech.
        ttsManager.init(this);

        // The product is computed as an int and then widened: 60 * 1000 = 60000 ms.
        long timeInMilliseconds = duration * 1000;//Contador Entre Ejercicios


        // Dialog Info Ejercicio
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//Parar la animacion
                // Pauses before the info dialog opens, so the countdown does not run out while the
                // user reads it.
                isPaused = true;
                DialogInfoClase9Entreno9 infoClase9 = new DialogInfoClase9Entreno9(Pause_13.this);

            }
        });


        //Inicio Contador
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks update the screen only while neither flag is set.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100, e.g. 60000 /
                    // 600 = 100 at the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The else branch calls cancel() and does not write timeRemaining, so the
                    // value saved by the last running tick is kept for resuming.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //pito
                boolean pito = sharedPref.getBoolean("pito", true); // Cargar el valor de la configuracion
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext()); // reproducir sonido si la configuracion es true
                }
                //Voz
                boolean voz = sharedPref.getBoolean("voz", true); // Cargar el valor de la configuracion
                if (voz) {
                    // Speak the GIF title using TTS
                    String gifTitle = ejercicioName;
                    ttsManager.initQueue(gifTitle);


                }

                progressBar.setProgress(0);

                // When the countdown ends it moves to the next exercise screen with no transition
                // animation. finishAffinity closes this activity and those below it in the task,
                // so back cannot return to this rest screen.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();


        //Abrir Cuadro de dialogo
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog; the instance is not kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);

                gifImageView.stopAnimation();//Parar la animacion
                // Pausing while the exit dialog is open keeps the countdown from finishing behind
                // it.
                isPaused = true;

            }
        });

        //Share share
        ImageView sharebuttonClose = findViewById(R.id.buttonShare);
        sharebuttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//Parar la animacion
                isPaused = true;
                // Sends a plain-text store link through the system share chooser. The screen is
                // paused first, because the chooser takes the foreground.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //voz
                boolean voz = sharedPref.getBoolean("voz", true); // Cargar el valor de la configuracion
                if (voz) {
                    // Anunciar que se continua usando TTS
                    String gifTitle = getResources().getString(R.string.sn_weiter);
                    String announcementText = gifTitle ;
                    ttsManager.initQueue(announcementText);

                }

                gifImageView.startAnimation();  //Start  Animacion

                // Restablecer isPaused a falso para que el temporizador pueda continuar

                isPaused = false;
                // Clearing both flags lets the new timer's ticks run. This also undoes an earlier
                // isCanceled.
                isCanceled = false;


                // Utilice el ultimo tiempo restante para crear un nuevo CountDownTimer
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so two timers never update
                    // the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same duration scale is kept, so a resumed bar continues from
                            // where it stopped and is not rescaled to full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Ends the same way as the first timer: whistle, spoken name, then
                    // MainActivity13 with the task cleared.
                    public void onFinish() {
                        //voz
                        boolean pito = sharedPref.getBoolean("pito", true); // Cargar el valor de la configuracion
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext()); // reproducir sonido si la configuracion es true
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // Speak the GIF title using TTS
                            String gifTitle = ejercicioName;
                            String announcementText = gifTitle ;
                            ttsManager.initQueue(announcementText);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }

        });


        //Pause
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//Parar la animacion
                // Only the flag is set here; the running timer stops at its next tick.
                isPaused = true;
                //voz
                boolean voz = sharedPref.getBoolean("voz", true); // Cargar el valor de la configuracion
                if (voz) {
                    // Anunciar la pausa usando TTS
                    String gifTitle = getResources().getString(R.string.sn_pause);
                    String announcementText = gifTitle ;
                    ttsManager.initQueue(announcementText);

                }

            }
        });



        //Hacia Atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes any tick still pending cancel and not record time.
                isCanceled = true;
                //voz
                boolean voz = sharedPref.getBoolean("voz", true); // Cargar el valor de la configuracion
                if (voz) {
                    // Anunciar el ejercicio anterior usando TTS
                    String gifTitle = ejercicio0Name;
                    String announcementText = gifTitle ;
                    ttsManager.initQueue(announcementText);

                }

                // Goes back to the previous exercise screen. finish() closes only this activity,
                // unlike finishAffinity at the natural end.
                Intent intent = new Intent(Pause_13.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
//Hacia Adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voz
                boolean voz = sharedPref.getBoolean("voz", true); // Cargar el valor de la configuracion
                if (voz) {
                    // Speak the GIF title using TTS
                    String gifTitle = ejercicioName;
                    String announcementText = gifTitle ;
                    ttsManager.initQueue(announcementText);

                }

                // Skips the remaining rest and opens the same screen the countdown would open when
                // it ends.
                Intent intent = new Intent(Pause_13.this,MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });




    }

    //Gif Animiacion
     @Override
   protected void onStart() {
        super.onStart();
        // The GIF restarts each time the activity becomes visible, including after the detail
        // screen or share chooser.
        gifImageView .startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so resuming rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-resume is armed only for a countdown that was actually running, so leaving the app
        // does not resume a countdown the user paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, because the app may not reach another tick while
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView .stopAnimation();//Parar la animacion

    }

    @Override
    public void onBackPressed(){
        // Crea un nuevo cuadro de diálogo de cierre
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView .stopAnimation();//Parar la animacion
        isPaused = true;

        // Deshabilita la funcionalidad de retroceso del botón de retroceso.
    }

    /**
     * Builds, wires and shows the exit confirmation dialog from its constructor. It reads and
     * writes the outer activity's flags.
     */
    private class DialogCerrarRutina {
        //Cuadro de Dialogo
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitar Titulo
            // A cancelable dialog can be dismissed by Back or an outside touch. isPaused stays
            // true, so the countdown stays stopped until continue is pressed.
            dialog.setCancelable(true); //Sirve para que cuando se toque afuera de la Ventana se pueda cerrar
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //Instancias a los Buttons
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            //BUTTON Click//

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing only dismisses the dialog; the countdown remains paused.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown abandoned, closes this screen and opens the
                    // Clase13ActivityEntreno16 screen.
                    isCanceled = true;
                    finish(); //vuelve a la Activity Clase13ActivityEntreno16

                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno16.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog without clearing isPaused. The countdown resumes only
                    // through the screen's own continue button.
                    dialog.dismiss();
                }
            });

            dialog.show(); //Pone el dialog en la Activity





        }
    }

    // Anuncios Banner Bottom
    private void setUpBottomBanner() {
        // A new request is built each time the banner is set up. It registers the test device
        // string also held in DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty; loading needs no extra handling here.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the AdView so its ad refreshing follows the
            // screen's visibility.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the AdView halts ad activity while the activity is not in the foreground.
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

    /**
     * Holds the same string as the one passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


}
