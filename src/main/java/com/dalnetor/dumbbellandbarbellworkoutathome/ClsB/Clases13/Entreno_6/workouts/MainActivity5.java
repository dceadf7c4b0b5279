/*
 * Runs one timed exercise of a giant-set workout. It loads the exercise text and its animated gif,
 * then runs a 35-second countdown that drives a text timer and a mirrored progress bar. When time
 * runs out it whistles, speaks the next exercise's name and opens Pause_6. The isPaused and
 * isCanceled flags are the only way a timer stops: every tick checks them and cancels itself.
 * timeRemaining keeps the last tick's value so the play button can start a new timer from that
 * point. Subscription flags saved in the "MyPrfDB" preferences decide whether the bottom banner
 * loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //abrir cerrar
    private SharedPreferences sharedPref; // ← 2: OBJETO
    /**
     * Length of the countdown in seconds, set to 35 in onCreate. It is used twice: duration * 1000
     * gives the timer length in milliseconds, and duration * 10 is the divisor that scales the
     * progress bar.
     */
    private int duration; // ← 3: DURACIÓN DE CUENTA ATRÁS
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    String ejercicioNext;

    //gif
    private GifImageView gifImageView;


    //ttm
    private TTSManager ttsManager = null;

    //contador
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, details, share, close and back actions; each running timer reads it
     * on its next tick and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving (left, right, or the exit button in the dialog), so that
     * any timer still running stops ticking.
     */
    private boolean isCanceled = false;
    /**
     * Written on every tick of whichever timer is running. The play button reads it to build a new
     * timer that covers only the time left.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was running, so that onStart resumes the countdown
     * automatically when the screen comes back.
     */
    private boolean resumeOnStart = false;


    //publicidad
    private InterstitialAd mInterstitialAd;
    /**
     * Separate preference file that holds only the subscription booleans; the voice and whistle
     * settings come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //subscripcion
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

     public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // not checked here.
        editor.commit();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //bloquea rotacion pantalla
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //abrir detalles ejercicio
        ejercicioName = this.getResources().getString(R.string.man_m9_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";
        ejercicioNext = this.getResources().getString(R.string.man_m9_12);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource (R.drawable.clases_b_06);



        //titulo
        TextView tituloView = (TextView) MainActivity5.this.findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole gif asset is read into memory before being handed to the view. If the asset
        // cannot be opened, the IOException is swallowed and the view shows no animation.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Abrir detalles
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //image de boton info
        ImageView boton = findViewById(R.id.ejer5);
        boton.setImageResource(R.drawable.ic_tool_8);

        //detalles ejercicio
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the gif and flags a pause before opening the details screen. The running
                // timer then cancels itself on its next tick and keeps timeRemaining for the play
                // button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mainIntent = new Intent(MainActivity5.this, DetailActCls.class);
                mainIntent.putExtra("titulo",titulo);
                mainIntent.putExtra("desc",desc);
                mainIntent.putExtra("gif",gif);
                mainIntent.putExtra("video",video);
                MainActivity5.this.startActivity(mainIntent);

            }
        });


        // ← 4 OBTENER AJUSTES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // ← 5 OBTENER DURACIÓN
        duration = Integer.parseInt("35");

        //abre ventana info clases
        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is the whole action here; the object is not kept.
                DialogInfoGiantSet alert = new DialogInfoGiantSet( MainActivity5.this);
            }
        });




        //BOTTON BANNER
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks only set GONE again. When it is false the banner is loaded whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            /* Show The Real One Ad To Get Revenue */
            setUpBottomBanner();
        }






        //play
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar la cuenta atrás desde el tiempo restante
                final long countdownTime = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking at once, both
                // writing timeRemaining and both reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Self-cancel on pause or exit. The timer is not cancelled where the flags
                        // are set; it stops here on the next tick.
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }

                        // Mostrar el tiempo restante en forma de números enteros
                        long seconds = millisUntilFinished / 1000;
                        textView.setText(String.valueOf(seconds));

                        // Actualizar el progreso de la barra
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //idioma voz
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(res);
                }
            }
        });


        //pause
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Idioma de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(res);
                }
                // The pause button does not cancel the timer directly; onTick sees this flag and
                // stops itself, leaving timeRemaining at the last tick.
                isPaused = true;
            }
        });

        //volver
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops. The voice then says the pause phrase with
                // the current exercise name, Pause_5 opens without a transition animation, and
                // this activity finishes.
                isPaused = true;
                isCanceled = true;


                //idioma voz
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.pausa);
                    String nomu = ejercicioName;
                    ttsManager.initQueue(res + nomu);
                }

                Intent mainIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(mainIntent);
                 overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        //Avanzar
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same exit path as onCountdownFinish, minus the whistle: it names the next
                // exercise and opens Pause_6.
                isPaused = true;
                isCanceled = true;

//idioma voz
                if (sharedPref.getBoolean("voz", true)) {
                    String res = getResources().getString(R.string.pausa);
                    String nomu = ejercicioNext;
                    ttsManager.initQueue(res + nomu);
                }

                Intent mainIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(mainIntent);
                 overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });


        //cerrar
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DialogCerrarRutina builds and shows itself in its constructor, so creating it is
                // enough.
                DialogCerrarRutina alert = new DialogCerrarRutina( MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent, shown through a chooser so the user picks the target
                // app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });





        //barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the filled part shrinks toward the
        // opposite end from the default.
        progressBar.setRotation(180);

        //contador
        // ← 6 OBTENER TEXTO
        textView = (TextView) findViewById(R.id.timer);
        // ← 7 INICIALIZAR TTS, ES DECIR LA VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // ← 8 CALCULO LA DURACIÓN DE LA CUENTA ATRÁS
        long countdownTime = duration * 1000;
        // ← 9 AQUI COMIENZA LA CUENTA ATRÁS, ES DECIR EL CRONOMETRO
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }

                // Mostrar el tiempo restante en forma de números enteros
                long seconds = millisUntilFinished / 1000;
                textView.setText(String.valueOf(seconds));

                // Actualizar el progreso de la barra
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //CONFIRMACION SALIR
       mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(MainActivity5.this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so another is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                 requestNewInterstitial();
            }
        });

         requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, the first one included, so the gif restarts whenever the screen
        // becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's logic. It clears both flags, starts a timer from
            // timeRemaining and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the timer was running. A countdown the user had paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks for confirmation through the exit
        // dialog.
        DialogCerrarRutina alert = new DialogCerrarRutina( MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from onFinish of whichever timer ran to the end.
     */
    private void onCountdownFinish() {
        // ← 20 CUANDO FINALIZA
        progressBar.setProgress(0);
        // verificar si el ajuste del pito esta encendido
        if (sharedPref.getBoolean("pito", true)) {
            // ← 21 SONAR TONO
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String res = getResources().getString(R.string.pausa);
            String nomu = ejercicioNext;
            ttsManager.initQueue(res + nomu);
        }
        Intent mainIntent = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(mainIntent);
        overridePendingTransition(0, 0);
        MainActivity5.this.finish();
    }

    //BOTTOM BANNER ADS
    private void setUpBottomBanner() {
        // Every banner request built here names the DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The same guard is used in onResume, onPause and onDestroy; mBottomBanner is assigned in
        // onCreate, so these calls reach the banner whether or not an ad was requested.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device as the banner and starts loading. It is called
     * once in onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //salir
     private class  DialogCerrarRutina{
        private  DialogCerrarRutina(Context contexto) {

            Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch changes no state. The caller has already set
            // isPaused, so the countdown stays stopped until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (android.graphics.Color.TRANSPARENT));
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
                     // Leaving returns to the workout screen. The interstitial is shown only when
                     // the monthly flag is false, and then isCanceled ensures no timer keeps
                     // ticking after finish().
                     Intent mainIntent = new Intent(getApplicationContext(), Clase13ActivityEntreno6.class);
                     startActivity(mainIntent);



                     //Comprobación de suscripción
                     if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                         if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                             getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                         }
                     } else {
                         mInterstitialAd.show();
                     }
                     isCanceled = true;
                     dialog.dismiss();
                     finish();
                 }
             });
             // Closes only the dialog. The timer stays paused because the caller set isPaused, so
             // the user still has to press play to resume.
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
