package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /******************** SHARED PRE **************************/
    public static final String PREF_FILE = "MyPrfDB";

    /************************* ADMOB *************************/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /******************** DATOS EJERCICOS NOMBRE, DESCRIPCION, VIDEO Y GIF ******************/
    //EJERCICIO
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE. Subscription flags live in PREF_FILE, apart from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, which shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(id, value).commit();

    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /************************* APAGA LA ROTACIÓN DE PANTALLA ************************/
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //NOMBRE EJERCICIO 0
        ejercicio0Name = getResources().getString(R.string.man_m3_22);

        //NOMBRE
        ejercicioName = getResources().getString(R.string.man_m3_1);

        //DESCRIPCIÓN
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);

        //GIF
        ejercicioGif = "man_m3_1.gif";

        //VIDEO
        ejercicioVideo = "HApp2x3oACg";



        /************************ Texto del entrenamiento **********************************/
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        /********************************* GIF DINÁMICO ******************************************/
        //set the gif to our view
        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because the view takes the GIF as bytes. If the
        // asset is missing, the view stays empty and the timer still runs.
        try {
            //read the gif from your assets
            InputStream inputStream =  getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer_img4 = findViewById(R.id.ejer4);
        ejer_img4.setImageResource(R.drawable.ic_ejercicios);
        ejer_img4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo) , PorterDuff.Mode.SRC_IN);


        /******************* IMAGEN CLASE ENCABEZADO ************************/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        /******************** OPEN DETAIL ACTIVITY AND INFO **************************/
        final String titulo = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the routine, and only continuar restarts the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                // These extra keys are what the detail screen receives, so renaming one here
                // changes what it gets.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        /////////////////////////////////////// ADMOB /////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false. Whenever that flag is true it
        // stays hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {

            setUpBottomBanner();

        }

        /**************************** TIMER *******************************************/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = 70;

        //PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar 180 degrees makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);

        //TEXTVIEW
        textView = findViewById(R.id.timer);

        /********************* INICIALIZA LA VOZ **********************/
        ttsManager = new TTSManager();
        // Initialized in onCreate because every control and the timer's finish may speak through
        // it.
        ttsManager.init(Pause_4.this);

        //TIME MILLISECONDS
        long totalMillis = duration * 1000;

        /********************************** INFO CLASES ***************************************/
        ImageView buttonInfoCLases = findViewById(R.id.buttonInfoClases);
        buttonInfoCLases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses the routine the same way.
                isPaused = true;

                new DialogInfoGiantSet(Pause_4.this);
            }
        });
        /********************* TIMER COUNTDOWN ***************************/
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing works only through these flags. The running timer cancels itself on its
                // next tick, within 100 ms, and onFinish does not run. Any control that leaves or
                // pauses the screen must set isPaused, or the timer keeps going and opens
                // MainActivity4 anyway.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    //divide milliseconds remaining by duration times 10 to get the percentage left
                    int progressInt = (int) (millisUntilFinished / (duration * 10));
                    //set progress to mills remaining
                    progressBar.setProgress(progressInt);
                    // The last tick's value is where continuar resumes from, so a pause can lose
                    // up to one 100 ms tick.
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {

                // Both "pito" and "voz" count as on when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speech = ejercicioName;
                    ttsManager.initQueue(text_to_speech);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // A zero transition makes the switch to the next screen look continuous.
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task with the same affinity,
                // so the next exercise starts without earlier screens stacked behind it.
                finishAffinity();
            }
        }.start();


        /*****************************************************************************/

        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareRutina = findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the timer so it cannot run out while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /************************* CONTINUAR RUTINA **********************/
        ImageView continuarRutina = findViewById(R.id.continuar);
        continuarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_to_speech);
                }

                gifImageView.startAnimation();
                // Both flags are cleared first, or the new timer would cancel itself on its first
                // tick.
                isPaused = false;
                isCanceled = false;

                //TIME MILLISECONDS
                long timeMilliseconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //divide milliseconds remaining by duration times 10 to get the percentage left
                            int progressInt = (int) (millisUntilFinished / (duration * 10));
                            //set progress to mills remaining
                            progressBar.setProgress(progressInt);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text_to_speech = ejercicioName;
                            ttsManager.initQueue(text_to_speech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        /******************************** PAUSA RUTINA ************************************/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_to_speech);
                }
            }
        });


         /************************ EJERCICIO ANTERIOR *************************************/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled as well as isPaused is set before leaving, so the timer stops on its
                // next tick and cannot also launch MainActivity4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // This is the previous exercise's name, matching the screen opened below.
                    String text_to_speech = ejercicio0Name;
                    ttsManager.initQueue(text_to_speech);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

         /************************ SIGUIENTE EJERCICIO *************************************/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speech = ejercicioName;
                    ttsManager.initQueue(text_to_speech);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /***************************** ADMOB INTERSTICIAL*******************************/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each interstitial is closed another is requested, so one is usually ready for the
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

        // The GIF runs only while the screen is visible, and onStop halts it.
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

        // Back does not leave directly. It asks for confirmation and pauses the routine meanwhile.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation dialog for leaving the routine. Closing it with the X, continuar or back only
     * dismisses it, and the timer stays paused until the main continuar button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the X button.
            dialog.setCancelable(true);
            // A transparent window leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving opens the class screen, shows the interstitial only when the monthly
                    // flag is false, and keeps the paused timer from resuming.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{

                        mInterstitialAd.show();

                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /***************************** ADMOB INTERSTICIAL*******************************/
    private void requestNewInterstitial() {
        // A test device in the request receives test ads from AdMob.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /********************* ADMOB BANNER ************************************/
    private void setUpBottomBanner() {
        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);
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
        // The banner's own lifecycle follows the activity's, paused and resumed with it and
        // destroyed with it.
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
