/*
 * Runs one timed exercise screen of a giant-set workout: it shows the exercise name and an
 * animated GIF from assets, counts down 35 seconds with a text label and progress bar, and then
 * moves to the Pause_14 screen. The pause, continue, info, share and close controls work by
 * setting the shared isPaused and isCanceled flags. Each CountDownTimer tick checks those flags
 * before it updates the UI, and cancels itself if either is set. Continuing builds a new timer
 * from the saved timeRemaining, and onStop and onStart pause and resume a countdown that was
 * running. Spoken cues go through TTSManager when the "voz" preference is on, and ads appear only
 * when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The countdown state lives in fields shared by the click listeners, both timer instances and the
 * lifecycle callbacks. The countDownTimer field is replaced by each new timer, and the continue
 * handler cancels the previous one first.
 */
public class MainActivity13 extends AppCompatActivity {

    private ImageView pause,buttonShare,buttonClose,buttonInfoClases;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd; /* cargo el anuncio intersticial */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts or leaves the exercise. The running timer reads it on
     * its next tick and cancels itself, so a pause takes effect at that tick rather than at the
     * click.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (back, next or the exit dialog). Like isPaused, it is
     * cleared only by the continue button, and onStop skips saving a resume while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while active. The continue button starts its
     * new timer from this value, so it is only as fresh as that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, which is also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;

    //Métodos de compras integradas

    /*------------------------------------------------------------------------------------------*/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Filled in onCreate with the display name, the description, the asset GIF file name, the
     * video id passed to the detail screen, and the name of the following exercise used in spoken
     * cues.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    // get the preference object

    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own private preferences file, separate from the default
        // preferences that hold the voice and whistle settings.
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    // get the preference editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // returns the subscribe item value from preference as True is
    // subscribed and False if not subscribed
    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a user with no stored purchase is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    // saves/update the preference value for the subscribe items
    public void saveSubscribeItemValueToPref(
            String subscribeItem, boolean status) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeItem, status).commit();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking to portrait means a device rotation does not recreate the activity, which would
        // run onCreate again and start a fresh 35-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = this.getResources().getString(R.string.barra_m8_6);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m8_6);
        ejercicioGif = "barra_m8_6.gif";
        ejercicioVideo = "3x9CD2-sm40";
        ejercicioNext = this.getResources().getString(R.string.barra_m8_9);

        /*------------------HOMEWORKOUT/RUTINA------------------------------------------*/

        ImageView imageView3 = (ImageView) findViewById(R.id.image);
        imageView3.setImageResource(R.drawable.clases_b_05);

        /*------------------NOMBRE EJERCICIO------------------------------------------*/

        TextView texto2 = (TextView) findViewById(R.id.titulo);
        texto2.setText(ejercicioName);


        /*-----------------GIF-------------------------------*/

        gifImageView =  findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view. If opening or
        // reading fails, the exception is dropped and the screen runs without the animation.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] imgByte = IOUtils.toByteArray(ims);
            gifImageView.setBytes(imgByte);
            gifImageView.startAnimation();
        } catch (IOException ex) {   }

        /*-------------------ICONO EJERCICIO--------------------------------*/

        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView imageView4 = (ImageView) findViewById(R.id.ejer13);
        imageView4.setImageResource(R.drawable.ic_tool_8);

        /*------------------ICONO INFO--------------------------------*/

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, no resume is scheduled, so the timer stays stopped on return
                // until continue is pressed.
                isPaused = true;
                Intent d = new Intent(MainActivity13.this, DetailActCls.class);
                d.putExtra("titulo", titulo);
                d.putExtra("desc", desc);
                d.putExtra("gif", gif);
                d.putExtra("video", video);
                startActivity(d);
            }
        });


        /*--------------------PREFERENCIAS--------------------------*/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);// instancia popup preferencias
        // The length is fixed at 35 seconds and parsed from text, so the first countdown starts at
        // 35 × 1000 = 35000 ms.
        String time = "35"; /*Segundos*/
        duration = Integer.parseInt(time);

        /*--------------------------INFO GIANT SET------------------------*/

        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet information = new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        /*-------------------------ANUNCIO GOOGLE-------------*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true. An ad
        // is requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else{
                    setUpBottomBanner();
                }
            }
        }

        /*-------------------------BOTON CONTINUAR------------------------*/

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the time saved by the last active tick. For example, after a pause
                // at 20400 ms left, the new timer runs 20400 ms while progress still divides by
                // the full duration.
                final long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps two timers from writing to the same label
                // and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is remaining milliseconds divided by duration × 10. With
                            // duration 35, 35000 ms gives 100, 17500 ms gives 50, and 349 ms gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled screen makes the timer cancel itself here,
                            // leaving timeRemaining at its last active value.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //flag for voice
                boolean voice = sharedPref.getBoolean("voz", true);
                //result voice
                if (voice) {
                    String movimiento = getResources().getString(R.string.sn_weiter);
                    String result = movimiento;
                    ttsManager.initQueue(result);
                }
            }
        });

        /*-------------------------BOTON PAUSA------------------------*/

        pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //flag for voice
                boolean voice = sharedPref.getBoolean("voz", true);
                //result voice
                if (voice) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    String result = pausa;
                    ttsManager.initQueue(result);
                }
                // Only the flag is set here; the timer keeps running until its next tick sees
                // isPaused and cancels itself.
                isPaused = true;
            }
        });

        /*-------------------------BOTON ATRÁS------------------------*/

        ImageView buttonImageViewBack = findViewById(R.id.left);
        buttonImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown at its next tick and keeps onStop from
                // scheduling a resume once this screen is hidden.
                isPaused = true;
                isCanceled = true;
                //flag for voice
                boolean voice = sharedPref.getBoolean("voz", true);
                //result voice
                if (voice) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pause phrase followed directly by this exercise's
                    // name, with no separator added here.
                    String result = pausa + ejercicioName;
                    ttsManager.initQueue(result);
                }
                // Back goes to the Pause_13 screen. The zero transition and finish() replace this
                // screen rather than leaving it on the stack.
                Intent intent = new Intent(MainActivity13.this,Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*-------------------------BOTON SIGUIENTE------------------------*/

        ImageView buttonImageViewNext2 = findViewById(R.id.right);
        buttonImageViewNext2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //flag for voice
                boolean voice = sharedPref.getBoolean("voz", true);
                //result voice
                if (voice) {
                    String pausa = getResources().getString(R.string.pausa);
                    String result = pausa + ejercicioNext;
                    ttsManager.initQueue(result);
                }
                // Skipping ahead opens the same Pause_14 screen that a finished countdown opens.
                Intent intent = new Intent(MainActivity13.this,Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*--------------------CERRAR DIALOGO-------------------------*/

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same behaviour as the system back key in onBackPressed: the exit dialog opens
                // and the countdown pauses.
                DialogCerrarRutina detailBoxCerrar = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*------------------------BOTON SHARE-------------------------*/

        buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Share App
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /*--------------------TIMER-PROGRESSBAR-------------------------*/

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        /*--------------------------VOZ----------------------------*/

        ttsManager = new TTSManager();
        // Initialised before the first timer starts. The listeners above only use it when clicked,
        // which happens after onCreate has returned.
        ttsManager.init(this);

        /*-----------------------------CUENTA ATRÁS----------------------*/

        final long millisInFuture = duration * 1000;
        // The initial countdown starts as soon as the screen is created. Its tick logic matches
        // the continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        }.start(); // el timer se pone en marcha.

        /* ---------------------CREAR NUEVO BJETO DE ANUNCIOS INTERSTICIALES---------------*/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //Clase se llama después de que se cierre un ad.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //Request para un ad nuevo
        requestNewInterstitial();


    }

    /*------------------INICIO Y PAR DE LA ANIMACIÓN GIF-------------------------*/

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Resuming works by simulating a click on continue. That rebuilds the timer from
        // timeRemaining and replays the spoken continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume; one the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for the next tick, because
            // the activity is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*----------------BACK BUTTON-----------------*/

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen is not closed, the countdown is paused,
        // and the exit dialog is shown.
        DialogCerrarRutina detailBoxCerrar = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*------------------PROGRESS BAR / AVISO DE SONIDO-----------------*/

    private void onCountdownFinish() {
        // Reached when a timer runs out while active. It clears the bar, plays the whistle if
        // "pito" is on (default true), announces the next exercise, then replaces this screen with
        // Pause_14.
        progressBar.setProgress(0);

        // comprobar si el pitido está activado
        if (sharedPref.getBoolean("pito", true)) {
            // Sonido pito corto
            SoundPool.playWhistle(getApplicationContext()); //PITIDO
        }
        //flag for voice
        boolean voice = sharedPref.getBoolean("voz", true);
        //result voice Siguiente pausa
        if (voice) {
            String pausa = getResources().getString(R.string.pausa);
            String result = pausa + ejercicioNext;
            ttsManager.initQueue(result);
        }
        /*-----------------------TERMINA AVISO DE VOZ----------------------------------*/
        startActivity(new Intent(MainActivity13.this, Pause_14.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /*----------------------------AVISO DE ANUNCIO-----------------------------------*/

    // banner para anuncio mostrado en la parte inferior de la pantalla
    private void setUpBottomBanner() {
        // The request is built with the fixed test-device id, so that device is served test ads.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /*----------------------------DIALOGO CERRAR RUTINA--------------------------------------*/

    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only need to create the
         * object; the class has no other members.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss it like the close icon, leaving the
            // screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine screen Clase13ActivityEntreno5. The interstitial
                    // is then shown over it, but only when no subscription flag is set.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));

                    //anuncio

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    } else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else{
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else{
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // This screen is finished here, so it does not stay in the back stack behind
                    // the routine screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle calls follow the activity's, so the ad view pauses, resumes and
        // releases its resources along with it.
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

    /*-----------------anuncio intersticial---------------------------------------*/
    private void requestNewInterstitial() {
        // Loads the next interstitial with the same test-device setting as the banner. It is
        // called once from onCreate and again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
