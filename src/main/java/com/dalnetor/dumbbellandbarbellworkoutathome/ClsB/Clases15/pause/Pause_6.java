/*
 * Shows a 60-second rest countdown before the next exercise of a workout sequence, with that
 * exercise's title, animated GIF and description, then moves on to MainActivity6 when the time
 * runs out. A CountDownTimer ticking every 100 ms updates the seconds text and the progress bar
 * and records the remaining time. The pause, info, share and close controls set isPaused so that
 * the next tick cancels the timer, and the continue button builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown while the screen
 * is hidden and restart it afterwards. Whistle and spoken cues follow the "pito" and "voz" default
 * preferences, while banner and interstitial ads depend on subscription flags kept in the MyPrfDB
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all countdown state in fields so that the click listeners, both timer instances and the
 * lifecycle callbacks share it.
 */
public class Pause_6 extends AppCompatActivity {

    //Reproduccion de imagen GIF
    private GifImageView gifImageView;

    //Timmer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Total rest length in seconds. It also scales the progress value, so it must be set before
     * the first tick.
     */
    private int duration;

    /**
     * Set by every control that halts or leaves the countdown. The running timer checks it on each
     * tick and cancels itself, so a pause takes effect on the next 100 ms tick rather than at
     * once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves to another exercise or exits. Like isPaused, it keeps onStop from
     * arranging an automatic resume, and it also cancels any tick that still arrives.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button restarts from this
     * value, and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue handler, so cancelling through this field always reaches the latest
     * timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only after onStop has halted a countdown that was running. onStart then clears it and
     * resumes.
     */
    private boolean resumeOnStart = false;

    //Text-To-Speech Engine
    private TTSManager ttsManager = null;

    //Publicidad Admob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Sound whistle-AlarmAlert
    private SharedPreferences sharedPref;

    //Variales de ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    //Informacion de suscripciones
    //Variables para subscripciones
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode. All subscription reads and writes go through this named file, which
     * is separate from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so that rotation does not recreate the activity, which would run onCreate
        // again and build a new timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The left arrow speaks this name. Here it is read from the same resource as
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_6); //reemplazar los strings

        ejercicioName = getResources().getString(R.string.man_m3_6); //reemplazar los strings
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6); //reemplazar los strings
        ejercicioGif = "man_m3_6.gif"; //reemplazar el gif
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "L47_4VQyXho"; //Link del video

        TextView textEjercicio = findViewById(R.id.titulo);
        textEjercicio.setText(ejercicioName);

        //Configuracion de imagen GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to the view. If opening the
        // asset fails, the IOException is swallowed and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //En optativo; ayuda a identificar al ejercicio, y este debe tener el id de la actuval secc
        ImageView imageButtonHome = findViewById(R.id.ejer6);
        imageButtonHome.setImageResource(R.drawable.ic_ejercicios);
        // Tints the icon for this position in the exercise bar red with SRC_IN, so the color only
        // fills the icon's own shape.
        imageButtonHome.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Colocar imagen del Body workout y tipo ej
        ImageView tipoE = findViewById(R.id.image);
        tipoE.setImageResource(R.drawable.clases_b_15); //Diviccion de color solo para los ejerciciosm nclude/body

        //Botones de la barrita
        final String titulo, desc, gif, video;
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout sinfo = findViewById(R.id.info);
        sinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown for the detail screen. Because isPaused is already true
                // when onStop runs, no automatic resume is set up, and the user must press
                // continue on returning.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);// lanza una nueva actividad
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // START | check subscriptions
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


        //Variable de la facha
        TextView texPausa = findViewById(R.id.textPausa);
        texPausa.setText(R.string.preparate);

        // Inicializar el administrador del alarma
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Asignamos 60 segundos al contador
        String dur = "60";
        // Gives 60 here, so millisInFuture below is 60000.
        duration = Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializcion del Text to Speech Engine
        ttsManager = new TTSManager();
        // Initialized before the timer starts, because onFinish and several controls queue speech
        // through it.
        ttsManager.init(this);

        // Computed in int and only then widened to long, so it stays exact only while duration is
        // at most Integer.MAX_VALUE / 1000 seconds.
        long millisInFuture = duration * 1000;

        ImageView buttonI = findViewById(R.id.buttonInfoClases);
        buttonI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only creates the instance here. The countdown stays paused until continue is
                // pressed.
                DialogInfoClase15 dialogInfoClase15 = new DialogInfoClase15(Pause_6.this);
            }
        });

        // Ticks every 100 ms from the full 60000 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. The next tick sees the flag and cancels,
                // which leaves timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Dividing by duration * 10 maps the remaining time onto 0 to 100. With
                    // duration 60, 60000 ms gives 100 and 30000 ms gives 50.
                    long progress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    //Muestra el nombre y el texto en voz alta
                    String mensaje = ejercicioName;
                    // Announces the exercise that starts on the next screen.
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);

                // Advances to the exercise screen with no transition animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class); //modificar el nombre de main siguiente activity
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so pressing back on the next screen does not return here.
                finishAffinity();
            }
        }.start();

        //Dialogo para salir
        ImageView imageButtonClose = findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. The countdown pauses behind it and is not
                // resumed when the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton para compartir nuestra app
        final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        ImageView imageButtonShare = findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser title is fixed English text rather than a resource.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Reanudar el progreso al boton continuar
        ImageView imageButtonContinuar = findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runs both for a user tap and for the performClick from onStart, so the resume
                // cue is also spoken after the screen comes back.
                if (sharedPref.getBoolean("voz", true)) {
                    //Muestra el texto en voz alta
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clears isCanceled as well, so the new timer's first tick does not cancel it at
                // once.
                isCanceled = false;

                // The old timer can still be live if continue is pressed without a pause.
                // Cancelling it first keeps only one timer updating the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remaining time, while progress is still scaled by
                // the full duration. A resume at 30000 ms therefore continues the bar from 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            long progress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) progress);

                            // Keeps timeRemaining current so that later pause and continue presses
                            // can chain.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        String mensaje = ejercicioName;
                        // This plays the whistle and speaks the exercise name as the "pito" and
                        // "voz" settings say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(mensaje);
                        }
                        // Same end sequence as the first timer, ending in finishAffinity.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class); // nombre del siguiente main, start este
                        startActivity(intent);
                        Pause_6.this.overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar el progreso al boton pausa
        ImageView imageButtonPausa = findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });

        ImageView imgLeft = findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Sets isCanceled as well, so onStop during the screen switch does not schedule a
                // resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicio0Name; //nombre del ejercicio main
                    ttsManager.initQueue(nombreEjercicio);
                }
                // Goes back to MainActivity5 and closes only this screen with finish, unlike the
                // timer's end, which uses finishAffinity.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);// regresar a la actividad anterior, main
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgRight = findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity6 at once, speaking the
                // upcoming exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicio = ejercicioName; //nombre del ejercicio
                    ttsManager.initQueue(nombreEjercicio);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);// ir a la sgte actividad, start este
                startActivity(intent);
                Pause_6.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        //CONFIGURACION INTERSTITIAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources, and each request also adds the test device.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so a later show has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial(); //Enviamos la sgte solicitud
            }
        });
        // First load, so an ad can be ready by the time the user confirms exit.
        requestNewInterstitial();
    }

    //Iniciar gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including on return from the
        // detail or share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Pausar gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and flagged for resume. One the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Aviso en caso de que se salga por error
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Solicitud para el interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Solicitar nuestro anuncio AdBanner con sus condiciones
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks are empty, so a loaded or closed banner triggers nothing further.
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

    //Dialogo de que deseas realmente salir
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    // Close and continue only dismiss the dialog. The countdown stays paused until
                    // the screen's own continue control is used.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    //Salir o regresar a categoria de Inicio
                    Intent mainIntent = new Intent(getApplicationContext(), ClaseB_15Activity.class); //nombre de la actividad que anteriormente o previa o de inicio //COLOCAR COLOCAR
                    startActivity(mainIntent);

                    //Mostrar el AD
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marked cancelled so that onStop does not schedule a resume while the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Administracion de memoria cuando se requiera, lo siguiente
    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner view, so it stops refreshing while the screen is
        // not in the foreground.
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
        // Destroys the banner view even for subscribers, since the hidden banner is the same view
        // object.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
