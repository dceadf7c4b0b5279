package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {


    private ProgressBar progressBar;
    private int duration;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;

    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // SharedPreference file name
    public static final String PREF_FILE = "MyPrfDB";

    // Get Shared preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; subscription flags live in this file, not in the default
        // preferences used for "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Editor object of Shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // To get purchase information value from preference
    public boolean getSubscribeItemValueFromPref(String key_purchase) {
        SharedPreferences myPref = getPreferenceObject();
        // A key that was never saved reads as not subscribed.
        return myPref.getBoolean(key_purchase, false);
    }

    // To save value of Subscribed or not subscribed in shared preference.
    public void saveSubscribeItemValueToPref(String key_purchase, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before the method returns.
        editor.putBoolean(key_purchase, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LLAMAMOS AL OBJETO SETREQUESTEDORIENTATION Y LE PASAMOS EL PARAMETRO ACTIVITYINFO.SCREEN_ORIENTATION_PORTRAIT
        // QUE ESTABLECE LA ORIENTACION VERTICAL
        // DE FORMA QUE SI CAMBIAS LA ORIENTACION DEL DISPOSITIVO, LA PANTALLA NO SE VE ALTERADA
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";
        ejercicioNext = getResources().getString(R.string.barra_m1_10);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is dropped and the screen simply has no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The info listener sends these values as they are at this point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it does not resume by itself,
                // the play button has to be pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //OBTENEMOS VALOR DE TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // PROGRESS BAR - ESCOGEMOS EL TIEMPO
        duration = Integer.parseInt("35");

        //BOTON INFO PARA SABER MAS
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Same as the other overlays: the timer stops and waits for the play button.
                isPaused = true;

                //LLAMAMOS A LA CLASE DIALOGINFOCLASE9ENTRENO9
                new DialogInfoClase9Entreno9(MainActivity5.this);
            }
        });

        // DEFINIMOS EL BANNER Y SU VISIBLIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only monthlyId decides the banner: if it is set the banner is hidden whatever the other
        // two hold, and if it is not the banner is loaded even when biyearlyId or yearlyId are
        // set.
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

        //BOTON PLAY / CONTINUAR / REINICIAR
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //REINICIAMOS LA ANIMACION
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick value rather than the full duration; each press
                // cancels the paused timer and creates a new one.
                long timerDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long l) {
                        // Pausing works only through these flags: the timer keeps running until
                        // its next tick, up to 100 ms later, and then calls cancel() on itself.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated: 34950 ms shows "34".
                            textView.setText("" + l / 1000);
                            // With duration 35 the bar value is l / 350, so 35000 ms gives 100 and
                            // it falls to 0 as the countdown runs; duration and the timer length
                            // must change together or the bar no longer starts at 100.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Kept so the play button can build a new countdown from this many
                            // milliseconds left.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //LLAMAMOS AL TTS - TEXT TO SPEECH
                Boolean isTTS = sharedPref.getBoolean("voz", true);
                if (isTTS) {
                    String resumen = getResources().getString(R.string.sn_weiter);
                    // Safe to use here because the listener can only fire after onCreate has run
                    // the TTS init below.
                    ttsManager.initQueue(resumen);
                }
            }
        });

        //BOTON PAUSAR
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //LLAMAMOS AL TTS - TEXT TO SPEECH
                Boolean isTTS = sharedPref.getBoolean("voz", true);
                if (isTTS) {
                    String resumen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumen);
                }
                isPaused = true;
            }
        });

        //BOTON IZQUIERDA - HACIA ATRAS ENTRENAMIENTO
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the countdown stops on its next tick before this screen is
                // replaced.
                isPaused = true;
                isCanceled = true;
                //LLAMAMOS AL TTS - TEXT TO SPEECH
                Boolean isTTS = sharedPref.getBoolean("voz", true);
                if (isTTS) {
                    String resumen = getResources().getString(R.string.pausa);
                    String resumen2 = ejercicioName;
                    ttsManager.initQueue(resumen + resumen2);
                }
                // Back goes to Pause_5 and forward goes to Pause_6, the same screen the countdown
                // finish opens.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // No transition animation, and finish() removes this screen so Back from the next
                // one does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON DERECHA - HACIA DELANTE ENTRENAMIENTO
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //LLAMAMOS AL TTS - TEXT TO SPEECH
                Boolean isTTS = sharedPref.getBoolean("voz", true);
                if (isTTS) {
                    String resumen = getResources().getString(R.string.pausa);
                    // ejercicioNext is announced here, ejercicioName on the back button.
                    String resumen2 = ejercicioNext;
                    ttsManager.initQueue(resumen + resumen2);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String urlAppStore = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, urlAppStore);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //PROGRESSBAR - LA GIRAMOS 180 GRADOS
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar empties in the opposite direction as the value drops from 100 to 0.
        progressBar.setRotation(180);

        //PROGRESSBAR - TEXTO DE LA CUENTA ATRAS
        textView = findViewById(R.id.timer);

        //INICIALIZAMOS EL TTS - TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //PROGRESSBAR - DEFINIMOS LA DURACION EN EL CONTADOR
        long timerDuration = duration * 1000;
        //PROGRESSBAR - LLAMAMOS Y CARGA EL CONTADOR
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + l / 1000);
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        //PROGRESSBAR - LLAMAMOS AL OBJETO TIMER
        countDownTimer.start();

        // CARGA EL ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // AL CIERRE DEL ANUNCIO SOLICITA UNA NUEVA
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed so a later show() has one ready.
                requestNewInterstitial();
            }
        });
        // The first load starts here; show() on the exit dialog only works once a load has
        // completed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // waits for play.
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
        // super is not called, so Back never leaves the workout directly; it pauses and asks
        // through the dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shares the destination and announcement of the forward button, so a finished countdown
     * behaves like pressing forward.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //LLAMAMOS AL PITO
        Boolean isSound = sharedPref.getBoolean("pito", true);
        if (isSound) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //LLAMAMOS AL TTS
        Boolean isTTS = sharedPref.getBoolean("voz", true);
        if (isTTS) {
            String resumen = getResources().getString(R.string.pausa);
            String resumen2 = ejercicioNext;
            ttsManager.initQueue(resumen + resumen2);
        }

        //LLAMAMOS A LA SIGUIENTE PANTALLA HACIA DELANTE
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //CARGA EL BANNER - VERIFICA EL DISPOSITIVO DE PRUEBAS
    private void setUpBottomBanner() {
        //CARGA EL ANUNCIO
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    //ACTIVA EL BANNER
    @Override
    public void onResume() {
        super.onResume();
        // The banner is still loaded and kept for subscribers, only hidden, so these calls run
        // either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //PAUSA EL BANNER
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //DESTRUYE EL BANNER
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //VERIFICA EL DISPOSITIVO - LO CARGA AL CIERRE DEL ANUNCIO INTERSTICIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Aqui se carga el anuncio intersticial
        mInterstitialAd.loadAd(adRequest);
    }

    // CREACION DE LA CLASE QUE LLAMA AL DIALOGO
    private class DialogCerrarRutina {
        /**
         * All work happens in the constructor: it builds and shows the dialog, and the returned
         * object is not needed afterwards.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside closes the dialog without leaving, but the countdown stays
            // paused.
            dialog.setCancelable(true);
            // Transparent so only the shape drawn by the layout is visible, not the default dialog
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Creando dialogo en base al layout

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if close button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // if exit button is clicked, go back to the workout list
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list on top; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno20.class));
                    // Same rule as the banner: the interstitial is skipped only when monthlyId is
                    // set, whatever the other two keys hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                //SI ENTRAMOS AL SISTEMA QUITAMOS LOS ANUNCIOS
                            }
                        } else {
                            //SI ENTRAMOS AL SISTEMA QUITAMOS LOS ANUNCIOS
                        }
                    } else {
                        //LLAMAMOS AL ANUNCIO INTERSTICIAL
                        mInterstitialAd.show();
                    }
                    // Makes the running countdown cancel itself on its next tick; this screen
                    // itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // if button is clicked, close the custom dialog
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
