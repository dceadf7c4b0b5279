package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.DialogInfoClases6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen. It counts down 35 seconds with GIF, voice and whistle, then moves to P2.
 * Banner and interstitial ads are shown unless the monthly subscription flag is set.
 */
public class M1 extends AppCompatActivity {

    //Variables
    String ejercicioName; //Titulo
    String ejercicioDesc; //Descripcion
    String ejercicioGif; //Variable para GIF en assets
    String ejercicioVideo; //Variable para video
    String ejercicioNext; //Variable para siguiente ejercicio
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15; //Imagen para remplazar por equipos
    //END-Variables

    //TTS
    private TTSManager ttsManager = null;
    //END-TTS

    //PREFS
    private SharedPreferences sharedPref;
    //END-PREFS

    //Contador
    private ProgressBar progressBar;
    private int duration; //Guardar tiempo
    private TextView textView; //Texto del contador
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    //END-Contador

    //GIF
    private GifImageView gifImageView; //ID
    //END-GIF

    //COMPRA INAPP BDD TOOLS
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device in every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //END-COMPRA INAPP BDD TOOLS

    //Banner
    private AdView mBottomBanner;
    //END-Banner

    //Ad
    private InterstitialAd mInterstitialAd;
    //END-Ad

    //BDD-TOOLS
    private SharedPreferences getPreferenceObject() {
        // The same file name as PREF_FILE. It is kept apart from the default preferences that hold
        // "voz" and "pito".
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * Reads from the MyPrfDB file. An item never saved reads as false, so ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so a read made right after sees the value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    //END-BDD-TOOLS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //OnClick-Info-Detail
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detiene GifImageView
                gifImageView.stopAnimation();
                //Detiene task-timer
                isPaused = true;
                //Ejecuta el dialogo
                new DialogInfoClases6Nivel3Entreno21(M1.this);
            }
        });
        //END-OnClick-Info-Detail

        //DATOS DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejercicioNext = getResources().getString(R.string.z63);
        //END-DATOS DEL EJERCICIO

        //EQUIPOS
        ejer8 = findViewById(R.id.ejer8);
        // Equipment slots 8 to 15 are hidden for this exercise; only slot 1 is set below.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //END-EQUIPOS

        //FONDO SUPERIOR
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        //END-FONDO SUPERIOR

        //TITULO
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        //END-TITULO

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifStream = null;
        try {
            // Reads the whole GIF from assets into memory. On IOException the view stays empty and
            // later start and stop calls act on no frames.
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            //Inicia GifImageView
            gifImageView.startAnimation();

        } catch (IOException e) {

        }
        //END-GIF

        //Detail
        final String titulo = ejercicioName;
        // Final copies so the anonymous listener can capture them. They are passed to DetailActCls
        // under the keys titulo, desc, gif and video.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //END-Detail

        //[EQUIPAMIENTO]-1
        ImageView e1 = findViewById(R.id.ejer1);
        e1.setImageResource(R.drawable.ic_tool_8);
        //[END-EQUIPAMIENTO]-1

        //DETALLE-EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Detiene GifImageView
                gifImageView.stopAnimation();

                //Detiene task-timer
                isPaused = true;

                //Siguiente Actividad
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });
        //END-DETALLE-EJERCICIO

        // Obtener la referencia de sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //CONTADOR-TIEMPO
        duration = Integer.parseInt("35");
        //END-CONTADOR-TIEMPO

        //BANNER
        //Inicializar banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is false the banner is loaded whatever the other
        // two flags hold, and the nested checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //if it's true remove banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //if it's true remove banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //if it's true remove banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //END-BANNER

        //CONTINUAR-TIMER
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Inicia GifImageView
                gifImageView.startAnimation();
                isPaused = false;//Inicia task-timer
                isCanceled = false;//Inicia task-timer
                // A new timer is built after the old one is cancelled. Both flags are cleared
                // first, or the new timer would cancel on its first tick.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) { //inicia contador
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress runs as a percentage of the full duration. With duration 35
                            // the divisor is 350, so 35000 ms left gives 100, 17500 gives 50 and
                            // 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every running tick so continuar can restart from here. A
                            // pause stops the timer on its next tick, so up to one 100 ms interval
                            // may be lost.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //Si está activado el tts se dice continuar
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);

                    //TTS
                    ttsManager.initQueue(sn_weiter);
                    //TTS
                }
            }
        });
        //END-CONTINUAR-TIMER

        //PAUSA-TIMER
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Detiene GifImageView
                gifImageView.stopAnimation();

                //Si está activado el tts se dice Pausa
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);

                    //TTS
                    ttsManager.initQueue(sn_pause);
                    //END-TTS
                }
                isPaused = true;//Detiene task-timer
            }
        });
        //END-PAUSA-TIMER

        //SIGUIENTE-NEXT-TIMER
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself and cannot also reach
                // onCountdownFinish and open P2 a second time.
                isPaused = true;//Detiene task-timer
                isCanceled = true;//Detiene el task-timer

                //Si está activado el tts se dice el siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.pausa);
                    String nextEx = ejercicioNext;

                    //TTS
                    ttsManager.initQueue(sn_pause + nextEx);
                    //END-TTS
                }
                // Skips to P2 with no transition animation.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                //QUITAR ANIMACION DE ACTIVIDAD
                overridePendingTransition(0, 0);
            }
        });
        //END-SIGUIENTE-NEXT-TIMER


        //CLOSE-ENTRENO-BD
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);
                //Detiene GifImageView
                gifImageView.stopAnimation();  //Detiene task-timer
                // Unlike buttonClose and onBackPressed, this also sets isCanceled. Either flag
                // stops the timer on its next tick, and continuar clears both.
                isPaused = true;
                isCanceled = true;//Detiene el task-timer

            }
        });
        //END-CLOSE-ENTRENO-BD


        //CLOSE-ENTRENO-BDCIRCLE
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);
                //Detiene GifImageView
                gifImageView.stopAnimation();  //Detiene task-timer
                isPaused = true;
            }
        });
        //END-CLOSE-ENTRENO-BDCIRCLE

        //SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Detiene GifImageView
                gifImageView.stopAnimation();  //Detiene task-timer
                isPaused = true;
                //SHARE-PLAY-STORE
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                //END-SHARE
            }
        });
        //END-SHARE


        //CONTADORPRINCIPAL
        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el motor Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 35 * 1000 = 35000.
        long durationInMillis = duration * 1000;  //Countdown timer

        //Empieza el contador
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. Either flag makes the next tick cancel
                // it, and continuar later starts a new timer from timeRemaining.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows "34".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Same percentage as in continuar: millisUntilFinished / (35 * 10), so 35000
                    // ms left maps to 100.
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
        //CONTADORPRINCIPAL


        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());  //Inicializar
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));  //Ejecutarlo
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad when the current ad is closed.
                requestNewInterstitial();
            }
        });

        //Solicitar nuevo Ad
        requestNewInterstitial();
        //END-INTERSTITIAL

    }


    //codigo para inicar gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop when the activity becomes visible again.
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

    //Carga el dialog al presionar backpress
    @Override
    public void onBackPressed() {

        // Back opens the exit dialog and pauses the timer instead of leaving the screen.
        new DialogCerrarRutina(M1.this);
        //Detiene GifImageView
        gifImageView.stopAnimation();  //Detiene task-timer
        isPaused = true;
    }

    private void onCountdownFinish() {

        // The last tick can leave the bar above 0, so it is cleared explicitly.
        progressBar.setProgress(0);

        //Si está activado el pito suena el silbato
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }
        //Si está activado el tts se dice el "siguiente ejercicio"
        if (sharedPref.getBoolean("voz", true)) {

            String sn_pause = getResources().getString(R.string.pausa);
            String nextEx = ejercicioNext;

            //TTS
            ttsManager.initQueue(sn_pause + nextEx);
            //END-TTS
        }

        //Siguiente Actividad
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        //QUITAR ANIMACION DE ACTIVIDAD
        overridePendingTransition(0, 0);
        // This path finishes M1. The next button also opens P2 but leaves M1 on the back stack.
        finish();
    }


    //BANNERS
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).             //Dispositivo de prueba
                build();                                //Crear adRequest
        mBottomBanner.loadAd(adRequest);  //Cargar Ad

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //END-BANNER

    //Interstitial
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).        //Dispositivo de prueba
                build();
        mInterstitialAd.loadAd(adRequest);
    }//END-Interstitial


    //DIALOGO SALIR DE LA RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; the instance itself is
         * never kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);

            //ESTABLECEMOS EL LAYOUT DEL DIALOGO
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing the dialog by back, outside tap, buttonCerrar or buttonContinuar leaves
            // isPaused true. The timer stays stopped until continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //END-ESTABLECEMOS EL LAYOUT DEL DIALOGO

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton CERRAR
            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            //END-Boton CERRAR

            //Boton SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the plan screen. The interstitial below is shown over it.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno21.class));//Regresa al pago plan

                    //BDD-TOOLS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //if it's true remove ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //if it's true remove ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //if it's true remove ads
                            }

                        }

                    } else {
                        //ADS MOSTRAR
                        mInterstitialAd.show();
                        //END- ADS MOSTRAR
                    }
                    //END-BDD-TOOLS

                    //Detiene task-timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //END-Boton SALIR

            //Boton CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //END-Boton CONTINUAR

            dialog.show();
        }
    } //END DIALOGO
}
