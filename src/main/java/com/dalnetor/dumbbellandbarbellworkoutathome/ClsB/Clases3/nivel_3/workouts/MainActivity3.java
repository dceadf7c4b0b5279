/*
 * Runs a single timed exercise screen: it shows the exercise's title and looping GIF, counts down
 * 35 seconds with a text timer and progress bar, and then moves on to the Pause_4 screen. Pausing
 * is done through the shared isPaused and isCanceled flags, which the running timer checks on
 * every tick, cancelling itself when either is set. Continue rebuilds the timer from
 * timeRemaining, and onStop/onStart use the same path to resume after the screen is hidden. Voice
 * cues and the whistle follow the "voz" and "pito" settings in the default preferences. Ads are
 * shown only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer on its next tick. isCanceled also marks that the screen is leaving,
     * so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the last tick that ran while unpaused. Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts the countdown
     * through the continue button.
     */
    private boolean resumeOnStart = false;

    //Nombres
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Tiempo cuenta
    private int duration;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    //Anuncios adMob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //CONFIGURACION DE SUSCRIPCIONES
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from MyPrfDB. A key that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //INICIO DE LA ACTIVIDAD
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Bloqueo rotar vista
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Nombres**********************
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        //Cambio la imagen ***************IMAGEN GIANTSET****************/
        ImageView img;
        img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_03);

       
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Remplazo GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is ignored and the view is left without an
        // animation, while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Enviar datos al detalle del ejercicio ************************/
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);
         LinearLayout ejercicioInfo = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the timer cancels itself.
        // Because isPaused is already true, onStop does not set resumeOnStart, and on return the
        // countdown stays paused until Continue is pressed.
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Tiempo ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It sets the initial 35000 ms countdown and is the divisor in
        // the progress formula.
        duration = Integer.parseInt("35");

        /*************** INFO RUTINA ********************/
        ImageView infoRutina = findViewById(R.id.buttonInfoClases);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        //Se realiza la prueba de suscripcion
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthly flag alone. When it is true the banner
        // is hidden; otherwise setUpBottomBanner requests an ad. The biyearly and yearly checks
        // inside only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        //Boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any old timer before building a new one, so two timers never tick at
                // once. The new timer starts from the last saved timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // restablecer la bandera isCanceled
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Converts the time left into a 0–100 percentage of the full exercise.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or cancelled, the timer stops itself here. timeRemaining
                            // keeps the value from the last active tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String nextString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextString);
                }
            }
        });

        //Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The countdown actually halts on its next
        // tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nextString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextString);
                }
                isPaused = true;
            }
        });

        //Boton izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arranging a resume for a screen that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextString = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    // The spoken cue is the "pausa" string followed directly by the current
                    // exercise's name, with no separator added.
                    String ttsString = nextString + exerciseName;
                    ttsManager.initQueue(ttsString);
                }

                // Iniciar la actividad Pause_3
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextString = getResources().getString(R.string.pausa);
                    String exerciseNext = ejercicioNext;
                    // Skipping forward announces the next exercise and goes to Pause_4, the same
                    // target as when the countdown ends.
                    String ttsString = nextString + exerciseNext;
                    ttsManager.initQueue(ttsString);
                }

                // Iniciar la actividad Pause_4
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only leaves the screen when Exit is pressed. Closing it or pressing
                // Continue in it just dismisses it, so the timer stays paused until the screen's
                // own Continue button is used.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //cambiar orientacion figura
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180F);

        //Inicio progress
        textView = findViewById(R.id.timer);

        //TEXT TO SPEACH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Tiempo de ejercicio
        long countdownDuration = duration * 1000; 
        // Initial countdown of duration * 1000 ms, ticking every 100 ms. Its onTick logic matches
        // the timer built by the Continue button.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Propagandas
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each interstitial is closed, another is requested so that one is loading for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Se prepara todo a disparar despues de cerrada
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    /**LOS ANIMADOS SE PRAN O PAUSAN SEGUN FUNCIONES DE LA ACTIVIDAD**/
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler so a resumed countdown is rebuilt from timeRemaining in
            // the same way as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume. A screen
        // already paused by the user stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**DIALOGO ANTE UNA INTERRUPCIÓN DE ACTIVIDAD**/
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**TIEMPO FINALIZADO SIGUIENTE ACTIVIDAD**/
    private void onCountdownFinish() {
        // Clears the bar before leaving, in case the last tick left it above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Announces the next exercise, then opens Pause_4 without animation and finishes this
        // screen.
        if (sharedPref.getBoolean("voz", true)) {
            String nextString = getResources().getString(R.string.pausa);
            String exerciseNext = ejercicioNext;
            String ttsString = nextString + exerciseNext;
            ttsManager.initQueue(ttsString);
        }
        // Iniciar la actividad Pause_4
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner inferior
    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no action here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //Anuncios DEBAJO
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view so it can resume, pause and release
        // its work with the screen.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    //Anuncios ENTRE ACTIVIDADES
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the confirmation dialog from the constructor. Creating an instance is
         * all that callers do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine list. An interstitial is shown only when the
                    // monthly flag is false, matching the banner rule in onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }
                    } else {
                        mInterstitialAd.show();

                    } isCanceled = true;
                    dialog.dismiss();
                    finish();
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
