/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF read from
 * assets and a 35-second countdown whose seconds label and progress bar update on each tick. The
 * shared isPaused and isCanceled flags let any button stop the running timer at its next tick,
 * while timeRemaining keeps the last ticked value so the continue button can start a fresh timer
 * from there. When the countdown ends, or the user steps forward or back, optional whistle and
 * spoken cues play, then the activity opens a pause screen and finishes. The banner is loaded, and
 * the interstitial shown, only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5  extends AppCompatActivity {

    /*
          Declaración de variables
     */

    private TextView  textView;
    /**
     * Length of the exercise in seconds; it also serves as the divisor in the progress formula
     * used by both timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Pausing can be undone by the continue button; each onTick cancels its timer as soon as this
     * is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is being left; like isPaused it makes the next tick cancel the timer,
     * and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Default preferences that hold the "voz" (spoken cues) and "pito" (whistle) toggles, both
     * read with a default of true; subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    private GifImageView gifImageView;


    /*
        Declaración de variables para los gif
    */

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;


    private ProgressBar progressBar;

    /**
     * Milliseconds left at the most recent tick; the continue button restarts counting from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;


    /**
     * Name of the private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";


    //Instancia de los interstitials

    private InterstitialAd mInterstitialAd;

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String id) {
        // A key that was never stored reads as false, so a user with no saved flag is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //--------------------------------------------------------------------------------------------------------------------//

        /*Actividad*/

        ejercicioName=getResources().getString(R.string.barra_m2_3);

        ejercicioDesc=getResources().getString(R.string.Desc_barra_m2_3);

        ejercicioGif="barra_m2_3.gif";

        ejercicioVideo="HTWaWHZBueY";

        // Uses the same string resource as the name; it is appended to the "pausa" text that is
        // spoken by the forward button and at the end of the countdown.
        ejercicioNext=getResources().getString(R.string.barra_m2_3);

        //--------------------------------------------------------------------------------------------------------------------//


        //Declaración de imageview

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final TextView textView2 = (TextView) findViewById(R.id.titulo);
        textView2.setText(ejercicioName);

        //GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF asset is read into memory before playback; on IOException the view stays
        // empty and the rest of setup still runs.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /*Mas información*/

        final String titu=ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String des=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        //imageviews steper

        final ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout7 = (LinearLayout) findViewById(R.id.info);
        linearLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the timer at its next tick; because the timer is already
                // paused, onStop will not set resumeOnStart, so the user resumes with the continue
                // button on return.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //-------------------------------------------------------------------//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //--------------------------------------------------------------------------------------------------------------------//

        //  Establecer la duración de este ejercicio

        String time = "35";

        // Parses to 35, giving the 35000 ms countdown built further down.
        duration = Integer.parseInt(time);

        //--------------------------------------------------------------------------------------------------------------------//

        //informacion

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity5.this);
            }
        });

        //Banner//

        //  Definición del banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is false; in every other case it stays
        // hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //Continuar//

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // timeRemaining holds the value from the last tick before the pause, so counting
                // continues from there instead of restarting at 35 seconds.
                final long duration2 = timeRemaining; // El tiempo restante al momento de pausar

                // Cancelling any previous timer keeps two timers from ticking and updating the
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress2);
                            timeRemaining = millisUntilFinished; // Actualizamos el tiempo restante cada vez que se llama a este método
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is assigned later in onCreate, but this listener only runs on a click
                // after onCreate has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Pausa//

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The running timer notices this flag on its next tick and cancels itself, leaving
                // timeRemaining at its last value.
                isPaused = true;
            }
        });

        //--------------------------------------------------------------------------------------------------------------------//

        //  Atrás ir a la actividad anterior

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags before finish() means onStop will neither save a resume
                // request nor touch the already cancelled timer.
                isCanceled = true; // Detiene el temporizador al salir de la actividad

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nextNexta = ejercicioName;
                    ttsManager.initQueue(texto + nextNexta);
                }
                // The back arrow opens Pause_5, while the forward arrow and the normal end of the
                // countdown open Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Detiene el temporizador al hacer clic en right

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nextNext = ejercicioNext;
                    ttsManager.initQueue(texto + nextNext);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar//

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // from running out while the user decides.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;



            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through the system chooser; the timer is paused first
                // and stays paused when the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });



        //--------------------------------------------------------------------------------------------------------------------//

        //  Obtiene la vista de progreso y lo gira 180 °

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);

        //  Obtenga la vista de texto de su layout de actividad

        textView = (TextView) findViewById(R.id.timer);


        // Inicializar el administrador de TTS

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //--------------------------------------------------------------------------------------------------------------------//

        //  Convierta la duración de segundos a millis

        long millis = duration * 1000;

        // Inicia el countdowntimer
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so at 34999 ms the label shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress2);
                    // Saved on every tick so a pause keeps the latest remaining time.
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //--------------------------------------------------------------------------------------------------------------------//


        //   Interstitial//

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //Interstitial siguiente desafio//

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {

                // Carga un nuevo interstitial al cerrarse el anterior
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    public MainActivity5() {
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming after a stop follows the same path
            // as a manual continue, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and flagged for resume; if the user had
        // already paused or left, nothing resumes on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the activity, and it pauses the
        // timer the same way the close button does.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /*
        Temporizador
    */

    private void onCountdownFinish() {

        //  Configura el valor de progreso a 0 cuando el tiempo de cuenta termina

        progressBar.setProgress(0);

        //  Si el silbato está activado reproducelo

        if(sharedPref.getBoolean("pito", true)){

            // The whistle plays only when the "pito" preference is on, and it is played with the
            // application context.
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //Fin de timer

        if(sharedPref.getBoolean("voz", true)){

            String end = getResources().getString(R.string.pausa) ;
            String nexty = ejercicioNext;
            ttsManager.initQueue(end + nexty);
        }

        //  Empieza la siguiente actividad

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /*
		Banner
	*/

    private void setUpBottomBanner() {

        //  Cargar el banner con un test ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so loading has no
        // further effect in this class.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Banner lifecycle calls are forwarded here and in onPause and onDestroy; the null
            // checks cover a banner view that was never found.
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


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        // Each call starts a new load on the same InterstitialAd instance, using a request built
        // the same way as the banner's.
        mInterstitialAd.loadAd(adRequest);
    }

	/*
		DEVICE_ID
	*/


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*
       Salir del entrenamiento
    */

    private class DialogCerrarRutina {

        /**
         * Building the dialog and calling show() both happen in the constructor, so callers only
         * need to write new DialogCerrarRutina(context).
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by the layout show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView out = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            final Button video = (Button) dialog.findViewById(R.id.buttonContinuar);

            out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving the workout opens Clase9ActivityEntreno2 before the interstitial is
                    // shown and before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));

                    //Inicio de mostar el Interstitial//

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial is shown only when the monthly flag is false;
                        // subscribed users see no ad here.
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Marks the timer as cancelled so the onStop that follows finish() does not
                    // set resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog's continue button only closes the dialog; the timer stays paused
                    // until the screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
