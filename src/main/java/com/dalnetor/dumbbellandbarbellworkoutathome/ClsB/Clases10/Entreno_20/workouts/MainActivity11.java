/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, an animated GIF read
 * from the app assets and a 35-second countdown with a progress bar and a seconds label. The
 * shared flags isPaused and isCanceled control the timer: buttons, dialogs and onStop only set
 * them, and the next tick sees the flag and cancels the timer while timeRemaining keeps the last
 * value. The continue button starts a new timer from that value. When the countdown ends, or the
 * left or right button is pressed, the screen can whistle or speak a prompt, then opens a pause
 * screen and finishes itself. Purchase flags saved in a preference file decide whether the banner
 * is loaded and whether the interstitial is shown when the routine is closed.
 */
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Created and initialised only near the end of onCreate, so every spoken prompt goes through
     * it after that point; the "voz" preference, which defaults to true, decides whether any
     * prompt is queued.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * When true, the next tick of the running timer cancels it; set by the pause, info, share,
     * close and back actions and by onStop.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value, so if no such tick has run yet it is still 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so that onStart resumes it; a timer
     * the user had paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioGif;

    ///////////////////////Compra
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own preference file (mode 0 is private), separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product ID that was never saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID){
        return getPreferenceObject().getBoolean(productID,false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value){
        getPreferenceEditObject().putBoolean(productID,value).commit();
    }
    ///////////////////////////////////

    ///ADS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Sent through addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ////////////Ejercicio///////////////////////

        ejercicioName = getResources().getString(R.string.barra_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif = "barra_m1_8.gif";
        ejercicioVideo = "X7-hLipTyZY";
        ejercicioNext = getResources().getString(R.string.barra_m1_8);

        /////////////Imagen Ejercicio/////////////
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        /////////////Text Ejercicio//////////////////////
        TextView text = findViewById(R.id.titulo);
        text.setText(ejercicioName);

        /////GifImage//////
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the exception is swallowed and the screen shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ////////////////////////

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ////////////Imagen Ejercicio Info //////////
        ImageView info12 = findViewById(R.id.ejer11);
        info12.setImageResource(R.drawable.ic_tool_8);

        ////////////Button EjercicioInfo///////////////////////
        LinearLayout infoEjer = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, resumeOnStart stays false and the user must press continue on return.
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
///////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise lasts 35 seconds; this local shadows the field, and both timers below
        // capture this local value.
        int duration = Integer.parseInt("35");
        this.duration = duration;


        ////////////////////Info Dialog////////////////////////
        ImageView videoinfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the info dialog and pauses the timer and animation; nothing here resumes them.
        videoinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(MainActivity11.this);
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////////


        //////////////////////ADS////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true the banner is hidden, and in every
        // other case the banner ad is requested.
        boolean monthly=getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (monthly==true)
        {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly==true)
            { mBottomBanner.setVisibility(View.GONE);
                boolean yearly=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly==true)
                {   mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }
        ////////////////////////////////////////////////////////

        ////Continuar///////////////////////////////////////
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown: the animation restarts, both flags are cleared and a fresh timer
        // replaces the old one, counting down from timeRemaining.
        play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time stored by a tick; the previous timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer, so a resumed run continues
                            // the bar from where it stopped, for example 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken prompt is queued only after the timer has started.
                if (sharedPref.getBoolean("voz", true)){
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ///Pausa//////////////
        ImageView pausa12 = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag, so the timer stops on its next tick, within about 100 ms;
        // timeRemaining keeps the value from the last tick so continue can resume from it.
        pausa12.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                isPaused = true;
            }
        });
        /////
        /////Acción del botón Izquierda////////
        ImageView aleft = (ImageView) findViewById(R.id.left);
        // Goes back to the previous pause screen: both flags stop the timer at its next tick, the
        // prompt names the current exercise, and the activity finishes so it leaves the back
        // stack.
        aleft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String string = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(string+ejercicioName);
                }
                Intent pausa11 = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(pausa11);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ///Acción del botón Derecha//////////
        ImageView aright = (ImageView) findViewById(R.id.right);
        // Skips ahead to the pause screen after this exercise, in the same way as the finish path
        // but without the whistle.
        aright.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(string + ejercicioNext);
                }
                Intent pausa12 = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(pausa12);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////Dialog Cerrar Rutina/////////////
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Shows the close-routine confirmation and pauses; the dialog's continue button only
        // dismisses it, so the countdown stays paused until the play button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Pauses, then offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ///Countdown timer/////////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees turns its direction around, so the shrinking value
        // drains from the other end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);


        // 35 seconds gives 35000 ms, ticking every 100 ms.
        long downtime = duration * 1000;
        // Create the CountDown Timer
        // Update the ProgressBar every 100ms
        countDownTimer = new CountDownTimer(downtime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a flag is set, this tick cancels the timer instead of updating the view, so
                // pausing never needs a direct reference to the timer.
                if(!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining milliseconds onto a 0 to 100
                    // scale: 35000 / 350 = 100 at the start and 350 / 350 = 1 in the final
                    // stretch; the label shows whole seconds, for example 34999 / 1000 = 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        ////////////////INTERSTITIAL///////////////////////////////////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();


        // Loads a new interstitial each time one is closed, so that later calls to show() have an
        // ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Ad load
        requestNewInterstitial();
        ////////////////////////////////////////////////////////////////////////////


    }

    /**
     * On the first start resumeOnStart is false, so only the animation restarts; after onStop had
     * paused a running timer, clicking the continue view in code resumes it through the same path
     * as the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses only a running timer and remembers that it did; cancelling directly here stops the
     * timer at once instead of waiting for the next tick.
     */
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

    /**
     * Back never leaves directly: without a call to super it only opens the close-routine dialog
     * and pauses.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer ends naturally: it clears the bar, optionally whistles ("pito") and
     * announces the next exercise ("voz"), then replaces this screen with the following pause
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String string = getResources().getString(R.string.pausa);
            ttsManager.initQueue(string+ejercicioNext);
        }
        // Finishing right after starting the next screen, with no transition animation, keeps this
        // exercise out of the back stack.
        Intent pausa12 = new Intent(this, Pause_12.class);
        startActivity(pausa12);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Called only when the monthly flag is false; the listener's callbacks only call the
     * superclass versions.
     */
    private void setUpBottomBanner() {
       AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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

    /**
     * The null checks below guard the banner, which comes from findViewById in onCreate; the
     * banner is paused and resumed with the activity.
     */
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

    ///////////////////Interstitial/////////////////

    private void requestNewInterstitial() {


        // Builds a request with the device registered as a test device, then starts loading the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    ////DialogCerrarRutina/////////

    private class DialogCerrarRutina {

        /**
         * Building and showing happen in the constructor, so creating an instance is enough to
         * display the dialog; it can be cancelled, has no title and has a transparent window
         * background.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine opens the routine screen, shows the interstitial unless the
            // monthly flag is true, sets isCanceled so that the timer stops on its next tick, and
            // finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent cerrar = new Intent(getApplicationContext(), Clase10ActivityEntreno20.class);
                    startActivity(cerrar);


                    boolean monthly=getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    if (monthly==true)
                    {

                        boolean biyearly=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly==true)
                        {
                            boolean yearly=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();

                    }
                    // Set after the next screen is started, but before finish(), so that a tick
                    // already queued cancels the timer instead of updating the view.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }

}
