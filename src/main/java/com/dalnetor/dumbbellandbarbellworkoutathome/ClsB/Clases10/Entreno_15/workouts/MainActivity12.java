/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and animated
 * GIF, counts down 35 seconds with a number and a progress bar, and then opens the next rest
 * screen. Two flags, isPaused and isCanceled, are shared by the buttons, the lifecycle callbacks
 * and the CountDownTimer. The timer checks them on each tick and cancels itself when either is
 * set, leaving timeRemaining at the last ticked value so the continue button can build a fresh
 * timer from it. onStop pauses a running countdown and marks it for resume, and onStart replays
 * the continue click. Spoken cues and a whistle depend on default-preference flags, and a banner
 * ad shows unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise. A running timer sees it on its next tick
     * and cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left, right, exit). Like isPaused, it makes the
     * next tick cancel the timer, and it also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. A new timer started by the
     * continue button counts down from this value.
     */
    private  long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once to restart
     * the timer.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Fixed per-exercise data loaded in onCreate. ejercicioNext is spoken when moving forward, and
     * ejercicioName is spoken when moving back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    /**
     * Subscription flags live in their own private preference file (mode 0), separate from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";
        ejercicioNext = getResources().getString(R.string.barra_m7_18);

        //FONDO
        ImageView iImageView =  findViewById(R.id.image);
        iImageView.setImageResource(R.drawable.clases_b_04);

        //nombre ejercicio
        TextView name_ejercicio =findViewById(R.id.titulo);
        name_ejercicio.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The GIF is read whole from the app's assets into memory and handed to the view as
            // bytes. If the asset can't be read, the view is left without data and the rest of
            // setup still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        //INFORMACIÖN EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView eje1 = findViewById(R.id.ejer12);
        eje1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnClickInfo = findViewById(R.id.info);
        btnClickInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });



        //DIFICULTAD
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. The timer total (35 × 1000 = 35000 ms) and the progress
        // divisor (35 × 10 = 350) are both derived from it.
        duration = Integer.parseInt("35");


        //INFORMACIÖN DE SUPERSET
        ImageView btnClickInfoClases = findViewById(R.id.buttonInfoClases);
        btnClickInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor, so the reference is not needed
                // afterwards. The countdown stays paused after the dialog closes.
                DialogInfoSuperSet msgd = new DialogInfoSuperSet(MainActivity12.this);
            }
        });



        //CONTROLAMOS LA PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the nested
        // checks run only when it is already true and keep it hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }  //PUBLICIDAD AQUI




        //PAUSA
        ImageView btnStop = findViewById(R.id.pausa);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        //CONTINUAR
        ImageView btnResume = findViewById(R.id.continuar);
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Cleared together with isPaused; otherwise the new timer would cancel itself on
                // its first tick.
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With a duration of 35, 35000 ms gives 35000 / 350 = 100 and 17500 ms
                            // gives 50, so the bar tracks the percentage of time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });



        //IZQUIERDA
        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text+text2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //DERECHA
        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text+text2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogempezar = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the progress value falls
        // toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTS is initialised before the first timer starts, so onCountdownFinish and the button
        // handlers can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int time = duration * 1000;
        // The first countdown runs the full 35000 ms. Its tick logic matches the continue button's
        // timer, so pausing and resuming behave the same for both.
        countDownTimer = new CountDownTimer(time, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            if(!isPaused && !isCanceled){
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }else{
                this.cancel();
            }
        }

        @Override
        public void onFinish() {
            onCountdownFinish();
        }
    };
    countDownTimer.start();

    } //AQUI FIN


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch as well as on return; resumeOnStart is false on first launch, so
        // only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. A countdown already
        // paused by the user stays paused after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick, so no tick lands while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina( MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void onCountdownFinish() {
        // Reached only through a timer's onFinish, which fires only if the timer was never
        // cancelled by the flags. The bar is zeroed because the last tick may have left it just
        // above zero.
        progressBar.setProgress(0);
        // "pito" and "voz" default to true, so the whistle and speech play unless the user turned
        // them off.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text+text2);;
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //PUBLICIDAD
    private AdView mBottomBanner;
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner.
     * The listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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


    //CUADRO DE CERRAR
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A colour of 0 is fully transparent, so only the custom layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            ImageView image = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button dialogButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButton2 = (Button) dialog.findViewById(R.id.buttonContinuar);


            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

}
