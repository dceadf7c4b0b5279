package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: counts down 40 seconds, then moves on to M5. Left goes back to M4.
 */
public class P5 extends AppCompatActivity {
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private long timeRemaining = 0; // Declare timeRemaining as an instance variable
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    //Banner AdView
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode: the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key_name){
        return getPreferenceObject().getBoolean(key_name, false);
    }

    public void saveSubscribeItemValueToPref(String key_name, boolean value){
        // commit() writes synchronously. Its success result is not checked.
        getPreferenceEditObject().putBoolean(key_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //strings
        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";

        //texto de ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset is ignored. The view stays without animation and the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Ejercicio rojo
        ImageView ejercicioPurple = findViewById(R.id.ejer5);
        ejercicioPurple.setImageResource(R.drawable.ic_ejercicios);
        ejercicioPurple.setColorFilter
                (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                        PorterDuff.Mode.SRC_IN);

        //Rutina
        ImageView rutina = findViewById(R.id.image);
        rutina.setImageResource(R.drawable.clases_13);

        //Información del ejercicio
        // Guarda los datos en variables
        String nombreEjercicio = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        // Encuentra el LinearLayout
        LinearLayout informacion = findViewById(R.id.info);

// Crea un OnClickListener para el LinearLayout
        View.OnClickListener clickListener = new View.OnClickListener() {

            // Pausing here is not undone on return from the detail screen. Only the continue
            // button restarts the countdown.
            @Override
            public void onClick(View v) {
                // Detiene la animación del gifImageView
                gifImageView.stopAnimation();

                // Establece la variable isPaused en true
                isPaused = true;

                // Crea un intent para iniciar la activity
                Intent intent = new Intent(P5.this, DetailActCls.class);

                // Agrega los datos al intent
                intent.putExtra("titulo", nombreEjercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // Inicia la activity con el intent
                startActivity(intent);
            }
        };

// Asigna el OnClickListener al informacion
        informacion.setOnClickListener(clickListener);

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold. When it is false the ad loads regardless of them.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }


        //TEMPORIZADOR
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Sound and voice switches come from the default preferences, not from PREF_FILE. Both
        // "pito" and "voz" count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It feeds both the total time and the progress divisor.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar fills from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initializing the object
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Int multiplication done before widening to long: 40 s gives 40000 ms.
        long totalTime = duration * 1000;

        // Funciones de los botones
        ImageView buttonInfoclases = findViewById(R.id.buttonInfoClases);
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detiene la animación del gifImageView
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;
                // The dialog is not tied to resuming. The countdown stays paused after it closes.
                new DialogInfoClases13NoEquip(P5.this);
            }
        });

        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect here, at the next tick (at most 100 ms later), and
                // the timer stops for good. Resuming builds a new timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0–100: with duration 40 the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on active ticks, so a resumed countdown starts from the last
                    // tick seen before the pause.
                    timeRemaining = millisUntilFinished; // Update timeRemaining with the current value
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Play the whistle sound if the preference is enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speak the text if the TTS preference is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    // Announces the exercise name as the screen advances.
                    ttsManager.initQueue(texto);
                }

                // Reset the progress bar
                progressBar.setProgress(0);

                // Start the new activity for the next exercise
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                // Zero resources turn off the enter and exit animations.
                overridePendingTransition(0, 0); // disable the transition animations
                // Closes this screen and the ones below it with the same affinity, so back does
                // not return to earlier exercises. The left and right buttons use finish() only
                // and keep that stack.
                finishAffinity();
            }
        };

// Start the timer
        countDownTimer.start();


        // Assign the ImageView
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        // Set the click listener
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the object need not be kept.
                new DialogCerrarRutina(P5.this);
                // Detiene la animación del gifImageView
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;
            }
        });

        // Assign the ImageView
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Set the click listener
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detiene la animación del gifImageView
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick the target app each time.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Assign the ImageView
        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the new timer starts.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                // Start the GIF animation
                gifImageView.startAnimation();

                // Set the isPaused flag to false
                isPaused = false;
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                // Shadows the field so the new timer starts from the value saved at the moment of
                // the click. If no tick has stored a value yet, this is 0 and the new countdown
                // ends at once.
                long timeRemaining = P5.this.timeRemaining; // Get the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            P5.this.timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Timer finished

                        // Speak the text if the TTS preference is enabled
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        // Reset the progress bar
                        progressBar.setProgress(0);

                        // Start the new activity for the next exercise
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // disable the transition animations
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        // Assign the ImageView
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detiene la animación del gifImageView
                gifImageView.stopAnimation();
                // Establece la variable isPaused en true
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Assign the ImageView
        ImageView botonLeft = findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the isPaused flag to true to pause the timer
                isPaused = true;
                // Setting the flags before leaving makes the running timer cancel on its next
                // tick, so its onFinish cannot open M5 on top of the chosen screen.
                isCanceled = true;

                // Speak the text if the TTS preference is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Start the activity for the previous exercise
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable the transition animations
                finish();
            }
        });

        // Assign the ImageView
        ImageView botonRight = findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the isPaused flag to true to pause the timer
                isPaused = true;
                isCanceled = true;

                // Speak the text if the TTS preference is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // Start the new activity for the next exercise
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // disable the transition animations
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even when the countdown is
        // paused.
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
        // Does not call super, so back never closes the screen directly. It shows the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(this);
        // Stop the GIF animation
        gifImageView.stopAnimation();
        // Pause the timer
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by touching outside leaves isPaused true. The countdown stays
            // stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so any pending tick stops it instead of letting
                    // it finish and open M5.
                    isCanceled = true;
                    finish();
                    // Return to the Cl13Act routine screen
                    Intent intent1 = new Intent(getApplicationContext(), Cl13Act.class);
                    startActivity(intent1);

                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    //BANNER METHODS
    private void setUpBottomBanner() {
        // Requests from the listed device are served as test ads.
        AdRequest adRequest= new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner is assigned in onCreate even when hidden, so its lifecycle calls still run
        // for subscribers.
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
