/*
 * Runs one timed exercise screen: it shows the exercise name, a picture and an animated gif read
 * from assets, then counts down 35 seconds, updating a seconds label and a reversed progress bar
 * every 100 ms. The flags isPaused and isCanceled are shared by every button and lifecycle method,
 * and the running CountDownTimer reads them on each tick to stop itself. The play button resumes
 * by building a new timer from timeRemaining, the value saved by the last running tick. Finishing
 * the countdown or pressing right opens Pause_13, left opens Pause_12, and the close dialog's exit
 * returns to Clase9ActivityEntreno5, each finishing this activity. Spoken cues depend on the "voz"
 * default preference, and the ad banner loads only when the monthlyId subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    //Variable id_exercise
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; the timers only read it on their next tick, so
     * setting it never stops a countdown at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good; onStop checks it with isPaused so that leaving
     * the app does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    //Publicidad
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Reloj cuenta atras
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress value, so the timer length and the
     * progress formula both follow it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    //preferencias
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the "MyPrfDB" file is private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item never saved reads as false, so a missing subscription record counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so a later read in the same process sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    //Fin Preferencias

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //CONFIGURACION PARAMETROS EJERCICIO
        //Cargo información del ejercicio
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        // The file name is passed to getAssets().open below, so it must match an asset name
        // exactly.
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        //Cargo la imagen
        ImageView imagenEjercicio = (ImageView) findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);

        //Cargo nombre del ejercicio
        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        //CARGAR GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Coge el gif desde la carpeta assets
        try {
            byte[] bytes = null;
            // If the asset cannot be opened or read, the IOException is caught and ignored,
            // leaving the view without an animation while the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}
        // Final copies so the anonymous click listener below can capture the exercise details.
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        ImageView imagen6 = (ImageView)findViewById(R.id.ejer12);
        imagen6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused here stops the countdown on its next tick; when the user comes
                // back from the detail screen, onStop finds isPaused already true, so the
                // countdown stays stopped until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detalle = new Intent(MainActivity12.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });
        //Fin de Configuración Parametros Ejercicio
        //______________________________________________________________________________________________

        //Para acceder a las preferencias -----------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Tiempo de duracion del ejercicio -----------------------------------------------------------------------
        duration = Integer.parseInt("35");

        // INFO DIALOG CLASES
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses both the animation and the countdown.
                new DialogInfoClase9Entreno5(MainActivity12.this);
            }
        });

        // PUBLICIDAD--------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome: when it is true the banner is hidden, and
        // the biyearly and yearly checks inside only hide it again; when it is false the ad loads
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        // COMENZAR EJERCICIO
        //Para iniciar o continuar ejercicio
        ImageView butonPlay = (ImageView) findViewById(R.id.continuar);
        butonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reinicia trabajo
                long timeToCountDownInMilliSeconds = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any old timer first so that two timers never update the same label
                    // and progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDownInMilliSeconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cancels itself on its next tick once paused or canceled, so up to
                        // one 100 ms tick can pass first.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percentage of time left: duration * 10 is 350, so 35000 ms
                            // gives 100, 17500 ms gives 50, and the last ticks give 0.
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so spoken cues play unless the user has
                // turned them off.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }

            }
        });

        // PAUSAR EJERCICIO
        ImageView butonPause = (ImageView) findViewById(R.id.pausa);
        butonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The countdown keeps its timeRemaining value, so a later press of play continues
                // from where it stopped.
                isPaused = true;
            }
        });

        // VOLVER AL EJERCICIO ANTERIOR
        ImageView butonLeft = (ImageView) findViewById(R.id.left);
        butonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops onStop from arming an automatic resume while this activity
                // is finishing.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause cue with the current exercise's name, since Pause_12 leads
                    // back toward the exercise before this one.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                // Passing 0 for both animations removes the transition, so the next screen appears
                // at once.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // PASAR EJERCICIO CON AVANZAR
        ImageView butonRight = (ImageView) findViewById(R.id.right);
        butonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the next exercise by name before its pause screen opens, matching
                    // the cue spoken when the countdown ends.
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only sets isCanceled when the user exits; closing or continuing
                // leaves isPaused true, so the user restarts the countdown with play.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // exercise while the chooser is open.
                Intent i= new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // CONFIGURAR PROGRESSBAR Y TEXTO DE CUENTA ATRAS ----------------------------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar); // inicialize the progressbar
        // Rotating by 180 degrees draws the progress from the other end, so the bar shrinks toward
        // its start as the time runs out.
        progressBar.setRotation(180); // revert direction of drawing progress

        textView = (TextView) findViewById(R.id.timer);

        // TEXTO HABLADO - TTS-----------------------------------------------------------------------------------
        ttsManager = new TTSManager();
        // Created before the initial timer starts, so onCountdownFinish can always speak through
        // it.
        ttsManager.init(this);

        // COMENZAR CUENTA ATRAS-----------------------------------------------------------------------------------
        long timeToCountDownInMilliSeconds = duration * 1000;
        // Built only after progressBar and textView are assigned, because its first tick writes to
        // both.
        countDownTimer = new CountDownTimer(timeToCountDownInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    // The tick that cancels does not update timeRemaining, so a resume uses the
                    // value from the last tick that ran.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    // GIF----------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the simulated click, so the resume runs only once for each stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the play listener, which restarts the gif, clears both flags, builds a timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; one the user
        // already paused stays paused when the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not run while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Metodo para mostrar Dialog.Cuadro de dialogo cerrar rutina al presionar atras
    @Override
    public void onBackPressed(){
        // Back never leaves the screen at once; it opens the same confirmation dialog as the close
        // button and pauses the exercise.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the confirmation dialog from its constructor, so creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it like the close button does,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Salir
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the activity canceled first keeps onStop from arming a resume while
                    // it finishes.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(),Clase9ActivityEntreno5.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            //Continuar
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Metodo para cuando TERMINA la cuenta atras
    private void onCountdownFinish() {
        // The last tick can leave the bar just above zero, so it is cleared here so that it ends
        // empty.
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, so the whistle plays unless it has been turned
        // off.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // The natural end of the countdown leads to the same Pause_13 screen as the right button.
        Intent i = new Intent(this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //Metodo de Publicidad Banner
    private void setUpBottomBanner() {
        // DEVICE_ID is registered through addTestDevice on this request.
        AdRequest req = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(req);
        // The listener's callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
            // Forwards the activity's resume, pause and destroy to the banner so that it follows
            // the activity's lifecycle.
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
