/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts down a fixed duration with a text timer and progress bar, then moves on to
 * the next pause screen. Pause and resume share the isPaused, isCanceled and timeRemaining fields.
 * Any listener that pauses sets isPaused, and the running timer then cancels itself on its next
 * tick. The continue button restarts a fresh timer from the saved remaining time. onStop and
 * onStart do the same pause and resume around the activity going to the background. Optional
 * spoken cues and a whistle depend on default preferences, while banner and interstitial ads
 * depend on subscription flags kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches;
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The progress formula divides milliseconds by duration * 10, so
     * this must stay above zero.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown. The timers check both flags on each tick
     * instead of being cancelled directly by the listeners.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop, and only when the countdown was actually running. It lets onStart resume
     * automatically, but not after a manual pause.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicioNext is the name spoken when going forward; ejercicioName is spoken when going back
     * to the previous pause.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext,ejercicioGif,ejercicioVideo;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    // SUBSCRIPTION INFORMATION ----------------------------------------------------------------
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private file (mode 0), not in the default
        // preferences that hold the voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // SUBSCRIPTION INFORMATION ----------------------------------------------------------------
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // SUBSCRIPTION INFORMATION ----------------------------------------------------------------
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    // SUBSCRIPTION INFORMATION ----------------------------------------------------------------
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read right after this call already sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.barra_m1_7);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Inicializar GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF into memory and hands the bytes to the view. On a read error the
        // exception is ignored and the view stays without an animation.
        try {
            // Obtener el archivo GIF de assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Setear el GIF en el ImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Manejo de errores de lectura del archivo GIF
        }


        // Copies kept in locals so the anonymous info listener below can capture them as
        // effectively final values.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;


        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener el GifImageView
                gifImageView.stopAnimation();
                // Pausing here lets the timer cancel itself on its next tick while timeRemaining
                // keeps its value. Because isPaused is already true when onStop runs, returning
                // from the detail screen does not auto-resume; the user must press continue.
                isPaused = true;


                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Obtener las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener la duración en segundos
        int durationInSeconds = Integer.parseInt("35");
        // 35 seconds, which becomes 35000 ms for the first countdown below.
        duration = durationInSeconds;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener el GifImageView
                gifImageView.stopAnimation();
                isPaused = true;


                DialogInfoClase9Entreno5 dialogo = new DialogInfoClase9Entreno5(MainActivity3.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // checks only set the same GONE state again. When it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        // Agregar el OnClickListener al boton
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Iniciar el GifImageView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local snapshot of the field. It is used only as the start value of the new
                // timer, and ticks then write back to the field.
                long timeRemaining = MainActivity3.this.timeRemaining;

                // Iniciar la cuenta atrás cuando se hace clic en el boton
                if (countDownTimer != null) {
                    // Cancels any earlier timer object so that two timers never tick and write
                    // timeRemaining at the same time.
                    countDownTimer.cancel();
                }
                // Restarts from the saved time rather than the full duration, with a 100 ms tick,
                // so a pause at 12400 ms resumes at 12400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del temporizador en cada tick
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso en cada tick
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and under 350 ms gives 0.
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Reached once a pause or cancel flag is set. This is how the
                            // listeners stop the countdown without holding the timer themselves.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is queued after the timer starts, so the timing does not wait on
                // speech.
                if(sharedPref.getBoolean("voz",true)){
                    String sntsn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sntsn_weiter);
                }

            }
        });


        // Agregar el OnClickListener al boton
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detener el GifImageView
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){
                    String sntsn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sntsn_pause);
                }

                // Only the flag is set. The timer stops on its next tick, and the last saved
                // timeRemaining is what continue will resume from.
                isPaused = true;

            }
        });


        // Agregar el OnClickListener al boton
        ImageView buttonIzquierda = findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the current timer. isCanceled also keeps onStop from
                // arming an automatic resume while this screen is closing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String strnext = getResources().getString(R.string.pausa);
                    String ejercicioamostar = ejercicioName;
                    // The spoken text is the pause string directly followed by this exercise's
                    // name.
                    ttsManager.initQueue(strnext+ejercicioamostar);
                }

                // Ir a la pantalla de pausa anterior
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack. overridePendingTransition(0,
                // 0) makes the switch to the pause screen happen without an animation.
                finish();
            }
        });


        // Agregar el OnClickListener al boton
        ImageView buttonDerecha = findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String strnext = getResources().getString(R.string.pausa);
                    String ejercicioamostar = ejercicioNext;
                    // Going forward announces the next exercise, the same message
                    // onCountdownFinish speaks.
                    ttsManager.initQueue(strnext+ejercicioamostar);
                }

                // Ir a la pausa antes del siguiente ejercicio
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               // The dialog's constructor builds and shows it, so the reference is not needed
               // afterwards.
               DialogCerrarRutina dialogo = new MainActivity3.DialogCerrarRutina(MainActivity3.this);

               // Detener el GifImageView
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Agregar el OnClickListener al boton
        ImageView buttonShareR = findViewById(R.id.buttonShare);
        buttonShareR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Detener el GifImageView
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        // Configurar la barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        // Obtener la referencia a TextView
        textView = findViewById(R.id.timer);


        // Inicializar la voz
        ttsManager = new TTSManager();
        // Assigned before onCreate returns, so the click listeners above, which use ttsManager,
        // always see it set when a click arrives.
        ttsManager.init(this);

        // Convertir la duración en segundos a milisegundos
        long durationInMillis = duration * 1000L;

        // Iniciar la cuenta atrás al abrir la pantalla
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // The first run starts at the full duration. The tick body matches the continue
            // button's timer and writes the same shared fields.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del temporizador en cada tick

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso en cada tick
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every unpaused tick, so a pause loses at most about one 100 ms
                    // interval.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String INTERSTITIAL_AD_UNIT_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a new ad as soon as one is closed, so the next exit from the dialog has
                // one ready to show.
                requestNewInterstitial();
            }
        });

        // The first load starts here so the ad can be ready before the user leaves the workout.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Iniciar el GifImageView
        gifImageView.startAnimation();

        // The flag is cleared before the click, so a later onStart does not resume twice. The
        // click reuses the continue logic, including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms the automatic resume. A countdown the user had already
        // paused stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Detener el GifImageView
        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the same confirm dialog as the close button and
        // pauses the countdown the same way.
        DialogCerrarRutina dialogo = new MainActivity3.DialogCerrarRutina(MainActivity3.this);

        // Detener el GifImageView
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void onCountdownFinish() {

        // Resets the bar, because the last tick may have left a small non-zero value before the
        // finish callback.
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" preference is on, and it is on by default.
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String strnext = getResources().getString(R.string.pausa);
            String ejercicioamostar = ejercicioNext;
            ttsManager.initQueue(strnext+ejercicioamostar);
        }

        // Ir a la pausa antes del siguiente ejercicio cuando la cuenta atrás llega a cero
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        // Natural end of the countdown leads to the same next-pause screen as the forward button.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private GifImageView gifImageView;


    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        // configura el banner de Google AdMob
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // gestiona la carga del banner a través del listener
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // The banner's own pause, resume and destroy calls follow the activity lifecycle. The null
        // checks cover a call before onCreate has assigned the field.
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

    /**
     * Used at startup and after each close, so the same interstitial object is loaded again each
     * time.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Inner class, so its listeners can call the activity's methods and change its pause and
     * cancel flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog's custom layout show
            // instead of the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine's overview screen before this one finishes, so the user
                    // lands there after leaving.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno22.class);
                    startActivity(i);



                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true the nested lookups display nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {

                        mInterstitialAd.show();

                    }

                    // Marks the countdown as cancelled, so onStop during finishing does not arm a
                    // resume and any pending tick cancels the timer.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog. The countdown stays paused, because the caller set
                    // isPaused, until continue is pressed.
                    dialog.dismiss();

                }
            });
            // Shown at the end of the constructor, after all button listeners are attached.
            dialog.show();
        }
    }
}
