package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen: counts down from `duration` seconds, shows the exercise GIF and speaks
 * cues. When time runs out it moves on to Pause_8.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Subscription flags are read from this file. The voice and whistle settings are read from the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Every AdRequest built in this class registers this device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private int duration;
    // Indica si el usuario ha pausado el temporizador
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Holds the milliseconds left at the last tick. It is the only state carried from a paused
     * timer to the one "continuar" starts.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    //Instancia del gif
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //obtenemos los datos del ejercicio
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_7);

        //declaramos e introducimos la foto y el nombre del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //################## PARTE DEL GIF ############
        // Obtiene el objeto GifImageView desde el layout
        gifImageView = findViewById(R.id.gifImageView);
        // Lee el archivo GIF como un byte[]
        byte[] bytes = null;
        // If the asset cannot be read, the IOException is dropped, the view stays without a GIF
        // and the screen works as usual.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Asigna el byte[] al GifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //################## PARTE DEL GIF ############

        //################## SHARED VARIABLES DEL EJERCICIO ############
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ic_tool_7 = findViewById(R.id.ejer7);
        ic_tool_7.setImageResource(R.drawable.ic_tool_8);

        //para que al darle informacion salga la descripcion y el video
        LinearLayout infoLayout = findViewById(R.id.info);

        // Setting isPaused makes the running timer cancel itself on its next tick. Only the
        // "continuar" button starts a new one.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The "voz" and "pito" keys default to true, so cues play unless the user has turned them
        // off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración fija del temporizador en segundos
        duration = Integer.parseInt("35");

        //informacion es el boton para las descripciones y empezar entrenamiento
        ImageView info = findViewById(R.id.buttonInfoClases);

        //establecemos listener a informacion
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //hacemos que el gif se pause y no se lea la descripcion
                gifImageView.stopAnimation();
                isPaused = true;

                //llamamos al dialog
                new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        //instanciamos el banner de google y lo igualamos con su id
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Comprobación de si el usuario está comprando el producto Subs
        boolean s_month = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // Only the monthly flag decides here. When it is false, the banner is loaded; when it is
        // true, the banner is hidden whatever the other two flags hold.
        if (s_month){
            mBottomBanner.setVisibility(View.GONE);
            boolean s_bi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (s_bi){
                mBottomBanner.setVisibility(View.GONE);
                boolean s_year = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (s_year){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // Configura el banner de anuncios en la parte inferior
            setUpBottomBanner();
        }

        //########## botones de control ##########

        //boton para continuar en el mismo ejercicio
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A timer cannot be resumed, so a new one is created from the last remaining time
                // seen. Up to one 100 ms tick of progress can be lost per pause.
                long timeRemaining1 = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly. The flag is checked on each
                        // tick, and cancel() stops further ticks, so onFinish is not reached.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza el tiempo restante en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualiza el progreso en el ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is duration * 10 ms, which turns the remaining time into
                            // a 0–100 value. For 35 s the divisor is 350: 35000 ms gives 100 and
                            // 17500 ms gives 50.
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante cuando se pausa el temporizador
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Lo que sucede cuando termina el temporizador
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate. This only works because click listeners
                // run after onCreate has returned.
                if (sharedPref.getBoolean("voz", true)){
                    String name_e_m = getResources().getString(R.string.sn_weiter);

                    String toSpeak = name_e_m;

                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        //boton para pausar el ejercicio
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Gif pausa
                gifImageView.stopAnimation();

                //voz
                if (sharedPref.getBoolean("voz", true)){
                    String name_e_m = getResources().getString(R.string.sn_pause);

                    String toSpeak = name_e_m;
                    ttsManager.initQueue(toSpeak);
                }

                //pausa el temporizador
                isPaused = true;
            }
        });

        //boton para volver al ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //para que se pauze al salir del ejercicio
                isPaused = true;
                // isCanceled is set as well as isPaused, so the timer stops on its next tick even
                // if something clears isPaused before then.
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);

                    String exercise = ejercicioName;
                    String toSpeak = pause + exercise;
                    ttsManager.initQueue(toSpeak);
                }

                //set intent
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                // The previous exercise goes through Pause_7. Both the arrow and the finished
                // countdown lead forward to Pause_8.
                startActivity(intent);
                // A zero animation makes the switch to the pause screen look instant. finish()
                // keeps this screen off the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //boton para pasar al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //para que se pauze al salir del ejercicio
                isPaused = true;
                isCanceled = true;

                //voz
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    String toSpeak = pause + exercise;
                    ttsManager.initQueue(toSpeak);
                }

                //set intent
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                // This matches what onCountdownFinish does, so skipping ahead lands on the same
                // pause screen as waiting out the timer.
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //boton de cerrar entrenamiento
        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        //establecemos listener al boton de cerrar rutina
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Abre el dialog(public class DialogCerrarRutina)
                new DialogCerrarRutina(MainActivity7.this);

                //para el gif y el temporizador
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton de compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // para el gif y el temporizador
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Obtiene las vistas para atributos como el progressBar, textView
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it empties from the opposite side as the progress
        // falls toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Inicializa el TTS
        ttsManager = new TTSManager();
        // This must run before the first cue is spoken. Every voice branch calls initQueue without
        // a null check.
        ttsManager.init(MainActivity7.this);

        // Iniciar el temporizador
        long duration2 = duration * 1000;
        // This is started only after progressBar and textView are assigned, because onTick writes
        // to both. duration2 is 35 * 1000 = 35000 ms.
        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualiza el tiempo restante en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualiza el progreso en el ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante cuando se pausa el temporizador
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Lo que sucede cuando termina el temporizador
                onCountdownFinish();
            }
        }.start();

        //############################## publicidad a pantalla completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested each time one is closed, so a later show() has a loaded ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Código para cargar otro anuncio
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //############################## publicidad a pantalla completa
    }

    @Override
    protected void onStart() {
        super.onStart();
        //################
        //inicia el gif
        gifImageView.startAnimation();
        //################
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
        //#################
        //detiene el gif
        gifImageView.stopAnimation();
        //#################
    }

    /**
     * Back does not leave directly. It opens the close dialog and pauses the GIF and timer, and
     * leaving happens only through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {

        //-----> llamamos al dialog al pulsar el boton back
        new DialogCerrarRutina(MainActivity7.this);
        //---> acciones al instanciar el dialog
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer reaches zero without being paused or cancelled. It plays the whistle
     * if "pito" is on and announces the next exercise if "voz" is on. It then replaces this screen
     * with Pause_8.
     */
    private void onCountdownFinish() {

        // Lo que sucede cuando termina el temporizador
        progressBar.setProgress(0);

        //Reproduce el sonido
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());//play sound
        }

        // si voz == true leerá
        if (sharedPref.getBoolean("voz", true)){
            // declaramos el termino "Pausa" en tts
            String name_e_m = getResources().getString(R.string.pausa);

            // declaramos una variable igual al nombre del ejercicios
            String exercise = ejercicioNext;

            // juntamos las dos variables
            String toSpeak = name_e_m + exercise;

            // decimos las palabras juntas con tts
            ttsManager.initQueue(toSpeak);
        }

        // finish() comes after startActivity and the transition override, so this screen is not
        // kept behind the pause screen.
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0,0);
        finish();
    }

    // Configura el banner de anuncios en la parte inferior
    private void setUpBottomBanner() {
        // The banner is loaded only for users without the monthly flag. The lifecycle overrides
        // null-check mBottomBanner before calling resume, pause or destroy on it.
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
        if (mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    //############################## publicidad a pantalla completa
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //############################## publicidad a pantalla completa

    //Dialog de salir de rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //***establecemos la apariencia****
            //No title bar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //User can cancel my clicking outside the dialog
            dialog.setCancelable(true);
            //Make transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            //inflate the view
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //***boton de cerrar***
            ImageView botoncerrar = dialog.findViewById(R.id.buttonCerrar);
            //declaramos el boton para salir de la rutina
            Button salir = dialog.findViewById(R.id.buttonSalir);
            //declaramos el boton para continuar con la rutina
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //establecer listener al darle click
            botoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //establecer listener al darle click
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //ponemos el intent a la actividad en la que estabamos, sirve para salir del activity a su anterior
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    //para la publicidad------>
                    //recibimos la preferencia del While in app premium
                    boolean s_month = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown on exit. The nested reads have no effect on the outcome.
                    if (s_month){
                        boolean s_bi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (s_bi){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // The exercise list activity has already been started, so the ad is shown
                        // over it.
                        mInterstitialAd.show();
                    }

                    //cancela el temporizador
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //establecer listener al darle click
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // setCancelable(true) lets a tap outside or the back key dismiss the dialog. The timer
            // stays paused either way until "continuar" is pressed.
            dialog.show();
        }
    }
}
