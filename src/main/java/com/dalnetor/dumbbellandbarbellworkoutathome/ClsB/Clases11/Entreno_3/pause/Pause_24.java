package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Fixed 60-second rest screen shown before MainActivity24: it counts down, can be paused and
 * resumed, and at the end opens that exercise and clears the activity stack.
 */
public class Pause_24 extends AppCompatActivity {

    //Adview DEVICE ID
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    ///*Metodos SharedPreferences*/
    public static final String PREF_FILE = "MyPrfDB";

    // Declaración de las variables de shared preferences
    private SharedPreferences sharedPref;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    ///*Metodos SharedPreferences*/
    /* medthod will be used to get the
     * reference of Shared Preference object.
     * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* medthod will be used to get
     * the reference of Shared Preference's Editor object.
     * */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the subscribe item value Saved in the Pref.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Save the subscribe item value in Pref
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fijar la orientacion de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Set Layout
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Holds the same string as ejercicioName; this is the text spoken when moving back with
        // the left arrow.
        ejercicio0Name = getResources().getString(R.string.man_m8_8);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        //Set Exercise Name
        TextView nombreEjer = findViewById(R.id.titulo);
        nombreEjer.setText(ejercicioName);

        //Set Gif Image
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset only leaves the gif empty; the pause screen and the timer
        // still run.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //Excerciser indicator
        ImageView imageView2 = findViewById(R.id.ejer24);
        imageView2.setImageResource(R.drawable.ic_ejercicios);
        imageView2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        // Set Background Image
        ImageView imagen = findViewById(R.id.image);
        int imageResource = R.drawable.clases_b_09;
        imagen.setImageResource(imageResource);

        // Info
        LinearLayout ll = findViewById(R.id.info);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen until
                // continuar is tapped.
                isPaused= true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Show Banner Ads if Not subscribed

        // Look up the AdView as a resource and load a request.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is loaded; the nested biyearly and
        // yearly checks set the same GONE state again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Show Ad Subscribe
            setUpBottomBanner();
        }

        //Texto Pausa
        TextView txtPausa = findViewById(R.id.textPausa); // obtiene una referencia al TextView en el layout
        txtPausa.setText(R.string.preparate);

        // Get Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Configurar el progressBar en función del tiempo de pausa
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees mirrors the direction in which it fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened to long; 60 seconds gives 60000 ms.
        long timeInMillis = duration * 1000;


        // Info Ejercicio

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Mostrar cuadro de diálogo personalizado
                DialogInfoClase9Entreno1 dialog = new DialogInfoClase9Entreno1(Pause_24.this);
            }
        });


        // Set up countdown timer for initial countdown
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through flags: once isPaused or isCanceled is set, the next tick
                // (at most 100 ms later) takes the cancel branch, and timeRemaining keeps the last
                // value seen while running.
                if (!isPaused && !isCanceled) {
                    // Actualizar la vista de tiempo restante
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Actualizar el progressBar
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Save the current time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pausar la cuenta regresiva
                }
            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so a new install hears the whistle and
                // the voice.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext()); // reproduce el sonido
                }

                // asignamos el valor del nombre del Ejercicio

                if(sharedPref.getBoolean("voz",true)){
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0); // resetear el progressBar

                // Iniciar la siguiente actividad
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //No mostrar la transicion entre activities
                // Clears the whole task, so Back from MainActivity24 cannot return to this pause
                // or to earlier screens.
                finishAffinity(); // Finaliza todas las Activities para evitar volver a ellas
            }
        };

        // Comenzar la countdown timer for initial countdown
        countDownTimer.start();

        // Botón de cierre de ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_24.this);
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

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reproducir mensaje
                if(sharedPref.getBoolean("voz",true)){
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                // The gif and the countdown are restarted together, so they run in step again.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from timeRemaining, because the paused timer is
                // cancelled and is not restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la vista de tiempo restante
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            // Actualizar el progressBar
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            // Save the current time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Pausar la cuenta regresiva
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {

                        // asignamos el valor del nombre del Ejercicio

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext()); // reproduce el sonido
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0); // resetear el progressBar

                        // Iniciar la siguiente actividad
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //No mostrar la transicion entre activities
                        finishAffinity(); // Finaliza todas las Activities para evitar volver a ellas
                    }
                };

                // Iniciar el tiempo de cuenta regresiva de nuevo con el tiempo restante
                countDownTimer.start();
            }
        });


        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Reproducir mensaje
                if(sharedPref.getBoolean("voz",true)){
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        //Click on Left ImageView (Back last exercise)
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes the running timer stop at its next
                // tick before this screen is left.
                isCanceled = true;
                //Reproducir mensaje
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                // Volver a la actividad anterior
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //No mostrar la transicion entre activities
                // Only this activity is finished here, unlike the finishAffinity used when the
                // timer ends.
                finish();
            }
        });

        //Click on Right ImageView (Next Exercise)
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Reproducir mensaje
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }
                // Iniciar la siguiente actividad
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //No mostrar la transicion entre activities
                finish();
            }
        });
    }
    /**
     * The gif restarts whenever the activity becomes visible again, even while the countdown is
     * still paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Inicia el gif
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

        //Stop Image
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back only opens the close dialog and pauses; it never leaves the
        // screen directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Dialog para la gran pregunta ¿Realmente deseas Cerrar tu entreno?
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor; callers keep no reference to the
         * instance.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or by touching outside leaves isPaused set, so the timer stays
            // stopped until continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown on its next tick so it cannot open MainActivity24 after
                    // the routine has been left.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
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


    //AdView

    private AdView mBottomBanner;



    private void setUpBottomBanner() {
        // Requests from the listed test device are marked as test traffic.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            // Code to be executed when the BANNERAD returns to the app after the user
            // finishes using AdActivity.
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });


    }


    // When using the ad view, these lifecycle methods should also be called.
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so it is null only if the layout has no view with
        // that id.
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
