/*
 * Rest screen shown before the next exercise. It loads that exercise's name, description and GIF,
 * then counts down 60 seconds with a text timer and a progress bar. When the count ends it plays a
 * whistle and/or speaks the exercise name, depending on the "pito" and "voz" default preferences,
 * and then opens MainActivity16. Pausing never stops the timer directly: handlers set isPaused or
 * isCanceled, and the timer cancels itself on its next tick. Resuming builds a new timer from
 * timeRemaining, the value recorded at the last tick. onStop and onStart use resumeOnStart to
 * pause the countdown while the screen is hidden and resume it when the screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import android.app.Dialog;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every countdown, every button handler and the lifecycle callbacks share the same instance
 * fields, so a flag set by one handler affects whichever timer is currently running.
 */
public class Pause_16 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; each spoken cue goes through initQueue.
     */
    private TTSManager ttsManager=null;
    /**
     * ejercicio0Name is spoken only by the left arrow, which goes back to MainActivity15; the
     * other four strings describe the exercise that follows this rest.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Running timers read these flags on each tick. isCanceled marks a countdown abandoned by
     * leaving the screen, and isPaused marks a temporary stop.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Starts at 0 and changes only inside unpaused ticks, so after a pause it holds the last
     * displayed millisecond count, not the exact moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    ////////////////////// ADMOB  ////////////////////
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ////////////////////// ADMOB  ////////////////////

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; the timer length and the progress scale both come from it.
     */
    private int duration;

    ////////////////////// BILLING  ////////////////////
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An id never stored reads as false, which means "not subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }
    ////////////////////// BILLING  ////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_1);
        ejercicioName = getResources().getString(R.string.barra_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_7);
        // Name of a file in the assets folder; the same string is passed to the detail screen as
        // "gif".
        ejercicioGif = "barra_m6_7.gif";
        ejercicioVideo = "6ziWZDfg4no";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
            // without an animation, while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open (ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer16 = (ImageView) findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN );

        ImageView imageDetail = findViewById(R.id.image);
        imageDetail.setImageResource(R.drawable.clases_b_09);

        // The info listener captures these final copies, so the detail screen receives the values
        // as they were when onCreate ran.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //GifImageView
                gifImageView.stopAnimation();

                // The countdown stops on its next tick. When this screen returns, onStop sees
                // isPaused already true and does not set resumeOnStart, so the user must press
                // continue.
                isPaused = true;
                Intent detailIntent = new Intent(Pause_16.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo2);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        ////////////////////// ADMOB  ////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether ads load. The nested biyearly and yearly checks
        // run only when monthly is true and hide an already hidden banner, so any other case loads
        // the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // user has subscribe item
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // user has subscribe item
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // user has subscribe item
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // user has not subscribe item
            setUpBottomBanner();
        }
        ////////////////////// ADMOB  ////////////////////

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        ////////////////////////////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds.
        duration = Integer.parseInt("60");
        ////////////////////////////
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A 180° rotation mirrors the bar, so it fills from the opposite side as the remaining
        // time drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ////////////////////////////////////////////////////////////////////////////////////////////
        ttsManager = new TTSManager();
        ttsManager.init(this);
        ////////////////////////////////////////////////////////////////////////////////////////////

        long durationValue = duration;
        // 60 s × 1000 = 60000 ms, counted down in 100 ms ticks.
        long totalTiempoMilis = durationValue* 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //GifImageView
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is only constructed here; what it displays is left to its
                // constructor. The timer is paused before that.
                DialogInfoClase9Entreno12 cdd = new DialogInfoClase9Entreno12(Pause_16.this);
            }
        });


        // The first countdown starts as soon as onCreate runs.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(totalTiempoMilis, 100){

            public void onTick(long millisUntilFinished){
                // Pausing takes effect here, on the first tick after a flag is set. A stopped
                // timer leaves the displayed numbers and timeRemaining unchanged.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and the last
                    // second gives 1, a percentage of the full rest.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish(){

                // Both cue preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String nameVoz = ejercicioName;
                    ttsManager.initQueue(nameVoz);
                }

                //reset progressbar
                progressBar.setProgress(0);

                //Secuencia de entrenamiento
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);    //no animation
                // The next exercise is started first, and then finishAffinity closes this activity
                // together with the activities below it in the task that share its affinity, so
                // the workout sequence does not pile up on the back stack.
                Pause_16.this.finishAffinity();
            }
        }.start();
        ////////////////////////////////////////////////////////////////////////////////////////////

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //////// Dialog Close ////////
                final Dialog dialog = new Dialog(Pause_16.this);
                // Window features must be requested before setContentView, otherwise Android
                // throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //Ocultar el titulo
                dialog.setCancelable(true);
                ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                dialog.getWindow().setBackgroundDrawable(back);
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                //Buttons
                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag makes any running timer cancel itself, so it cannot launch
                        // MainActivity16 after the user has left for the routine screen.
                        isCanceled = true;
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                //////// Dialog Close ////////
                dialog.show();

                //GifImageView
                gifImageView.stopAnimation();
                // The countdown stays paused after the dialog is dismissed with the close or
                // continue button, because neither button clears isPaused; only the continue icon
                // on the screen restarts it.
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //GifImageView
                gifImageView.stopAnimation();
                // Sharing pauses the rest and sends a plain-text store link through the system
                // chooser.
                isPaused = true;

                //Button compartir link
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String urlApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, urlApp);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////

        // Get a reference to the ImageView
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Create a new OnClickListener
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Besides the button itself, onStart triggers this handler through performClick
                // when the screen comes back, so the resume cue is also spoken in that case.
                if (sharedPref.getBoolean("voz", true)){
                    //TTS
                    String nameVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameVoz);
                }

                //GifImageView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Timer continue time
                long durationValue = timeRemaining;
                long totalTiempoMilis = durationValue;
                // Cancelling the old timer first keeps two timers from running at once if continue
                // is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTiempoMilis, 100){
                    public void onTick(long millisUntilFinished){
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish(){

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        //TTS
                        if (sharedPref.getBoolean("voz", true)){
                            String nameVoz = ejercicioName;
                            ttsManager.initQueue(nameVoz);
                        }

                        //reset progressbar
                        progressBar.setProgress(0);

                        //Secuencia de entrenamiento
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        Pause_16.this.overridePendingTransition(0, 0);    //no animation
                        Pause_16.this.finishAffinity();
                    }
                }.start();
                ////////////////////////////////////////////////////////////////////////////////////
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //GifImageView
                gifImageView.stopAnimation();
                // Only pauses the countdown. The remaining time stays in timeRemaining until the
                // continue button is pressed.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    //TTS
                    String nameVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameVoz);
                }

            }
        });

        ImageView Imageleft = (ImageView) findViewById(R.id.left);
        Imageleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops before this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    //TTS
                    String nameVoz = ejercicio0Name;
                    ttsManager.initQueue(nameVoz);
                }

                // Goes back to the previous exercise. finish closes only this activity, unlike the
                // finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);    //no animation
                Pause_16.this.finish();
            }
        });

        ImageView Imageright = (ImageView) findViewById(R.id.right);
        Imageright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the pause and opens the next exercise at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    //TTS
                    String nameVoz = ejercicioName;
                    ttsManager.initQueue(nameVoz);
                }

                //Secuencia de entrenamiento
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                Pause_16.this.overridePendingTransition(0, 0);    //no animation
                Pause_16.this.finish();
            }
        });
        ////////////////////////////////////////////////////////////////////////////////////////////

    }

    //GifImageView
    @Override
    /* Called at the start of the visible lifetime. */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the same interruption resumes the countdown
        // only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Called at the end of the visible lifetime.
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at that moment is marked for resuming; a rest the user had
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //GifImageView
        gifImageView.stopAnimation();
    }

    //GifImageView
    @Override
    public void onBackPressed() {

        //////// Dialog Close ////////
        final Dialog dialog = new Dialog(Pause_16.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //Ocultar el titulo
        dialog.setCancelable(true);
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(back);
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        //Buttons
        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

        //////// Dialog Close ////////

        //GifImageView
        gifImageView.stopAnimation();
        // The back key only opens the exit dialog and never calls super, so it does not close the
        // screen; leaving happens through the exit button.
        isPaused = true;
    }

    ////////////////////// ADMOB  ////////////////////
    private void setUpBottomBanner() {
        // addTestDevice marks requests from this device id as test requests. The listener
        // callbacks are left empty.
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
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
        // The banner's resume, pause and destroy calls follow the activity's lifecycle, and each
        // call is skipped when the banner reference is null.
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

        ////////////////////// ADMOB  ////////////////////


}
