/*
 * Runs one timed exercise of a workout routine. It shows the exercise's title and animated GIF,
 * counts 35 seconds down on a text timer and a rotated progress bar, and then moves to the Pause_4
 * screen. One CountDownTimer is steered by the shared flags isPaused and isCanceled, which the
 * buttons set: the timer cancels itself on its next tick, and the Continuar button rebuilds it
 * from timeRemaining. Skipping left or right, running out of time, and leaving through the exit
 * dialog all start another screen and finish this one. Voice cues, a whistle and ads depend on
 * stored preferences and subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before any click can arrive; the button listeners and
     * onCountdownFinish use it to speak short cues.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, set to 35 in onCreate; it scales both the countdown start
     * and the progress value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * isPaused makes the countdown cancel itself on its next tick. isCanceled does the same but is
     * set when the screen is being left, and either flag stops onStop from arranging a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to interrupt a running countdown, and consumed once by
     * onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preference store holding the "voz" voice switch and the "pito" whistle switch, both
     * read with a default of true.
     */
    private SharedPreferences sharedPref;

    //InApps
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in a separate private store named by PREF_FILE, not in the
        // default preferences used for voice and whistle.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    public void saveSubscribeItemValueToPref(String subscribePref, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(subscribePref, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    //**********************************************************************************************

    //-EJERCICIO-
    String ejercicioName;//Nombre
    String ejercicioDesc;//Descripcion
    String ejercicioGif;//Gif
    String ejercicioVideo;//Video
    String ejercicioNext;//Next

    @Override
    protected void onCreate(Bundle savedInstanceState) {    super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //-EJERCICIOS__________________________________________________________________________________
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        // Video id passed on to the detail screen through the info panel; nothing else here reads
        // it.
        ejercicioVideo = "EsdA3JnQwq8";
        // Name of the following exercise, spoken when moving forward or when the time runs out.
        ejercicioNext = getResources().getString(R.string.man_m2_2);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);//Clase

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //InitGif__________________________________________________________________________________________
        gifImageView = findViewById(R.id.gifImageView);//Gif
        try {
            // Reads the whole GIF asset into memory before handing it to the view. A read failure
            // is caught and ignored, so the screen continues without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);//InitGif
            gifImageView.startAnimation();//startGif
        } catch (IOException ex) {  }

        // Final copies so the anonymous info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);//detail
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stopGif
                // Pausing here makes the running timer cancel itself. Because isPaused is already
                // set, onStop will not schedule a resume, so after returning from the detail
                // screen the user must tap Continuar.
                isPaused = true;//stop

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length parsed into duration: 35 seconds, giving a 35000 ms countdown
        // below.
        String tmp = "35";
        duration = Integer.parseInt(tmp);//Trainingdauer
        // _____________________________________________________________________________________________

        //Info Leer____________________________________________________________________________________
        final ImageView infoLeer = (ImageView) findViewById(R.id.buttonInfoClases);
        infoLeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stopGif
                isPaused = true;//stop
                // The dialog object is created for its side effects and not kept; the countdown
                // stays paused until Continuar is tapped.
                DialogInfoClase9Entreno14 dialogInfoClase9Entreno14 = new DialogInfoClase9Entreno14(MainActivity3.this);
            }
        });
        // _____________________________________________________________________________________________


        // Centro Add Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);//Centro Add Banner
        //Check if subscribed------------------------------------------------------------------------
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)== true) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)== true) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else {
            setUpBottomBanner();
        }
        // -------------------------------------------------------------------------------------------
        //Center Add Banner


        // Ejercicios ____________________________________________________________________________________
        //__Continuar___________________________________________________________________________________
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);//Continuar
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the exercise. It clears both flags so the new timer's ticks are not
                // cancelled, and it restarts the GIF.
                gifImageView.startAnimation();//startGif
                isPaused = false;//Fortsetzen
                isCanceled = false;

                // timeRemaining holds the value saved by the last unpaused tick, for example 17500
                // after pausing halfway through.
                long startCountdownMillis = timeRemaining;

                if (countDownTimer != null) {
                    // Stops any earlier timer so that two timers never update the text and the bar
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startCountdownMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside onTick is how every pause or skip reaches the
                        // timer; the check runs about every 100 ms, so a pause takes effect within
                        // one tick.
                        if (isPaused == true || isCanceled == true) {
                            cancel();//Abbrechen
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto a 100-to-0 scale: duration*10 is 350,
                            // so 35000 ms gives 100 and 17500 ms gives 50, while the text shows
                            // 17500/1000 = 17.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;//Fortsetzen
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // FrasesrápidasON
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });
        // ______________________________________________________________________________________________


        //__Pausa_______________________________________________________________________________________
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and speaks the pause cue. Setting isPaused then cancels the timer
                // on its next tick, and timeRemaining keeps the last value for Continuar.
                gifImageView.stopAnimation();//stopGif
                // FrasesrápidasON ==========================================
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;//Pausa
            }
        });
        // ______________________________________________________________________________________________

        //_Anterior_____________________________________________________________________________________
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop will not try to resume it after
                // this activity finishes.
                isPaused = true;
                isCanceled = true;
                //Voz==============================
                if (sharedPref.getBoolean("voz", true)) {
                    String Anterior = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause text is joined to the current exercise's name, while the right
                    // button and onCountdownFinish use the next exercise's name.
                    ttsManager.initQueue(Anterior+ejercicio);
                }
                // Going back leads to Pause_3, and going forward or finishing leads to Pause_4.
                Intent intent1 = new Intent(MainActivity3.this, Pause_3.class);//Unterbrechen
                startActivity(intent1);
                // Zero animations make the switch to the pause screen instant, and finish removes
                // this exercise from the back stack.
                overridePendingTransition(0,0);//ir
                finish();//cerrar
            }
        });
        // ______________________________________________________________________________________________
        //_Siguiente_____________________________________________________________________________________
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stop-and-leave sequence as the left button, but it announces the next
                // exercise and opens Pause_4.
                isPaused = true;
                isCanceled = true;
                //Voz==============================
                if (sharedPref.getBoolean("voz", true)) {
                    String Siguiente = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(Siguiente+ejercicio);
                }
                Intent intent1 = new Intent(MainActivity3.this,Pause_4.class);//Unterbrechen
                startActivity(intent1);   //iniciar una actividad
                overridePendingTransition(0,0); //ir
                finish();//cerrar
            }
        });
        // ______________________________________________________________________________________________

        //__Close_______________________________________________________________________________________
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the exercise; its close and continue buttons
                // only dismiss it, so the user resumes with Continuar.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();//stopGif
                isPaused = true;//stop
            }
        });
        // ______________________________________________________________________________________________
        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stopGif
                // Pauses before handing off to the system chooser, which sends the app's store
                // address as plain text.
                isPaused = true;//stop

                String myLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,myLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        //-------------------------------------------------------------------------------------------

        //_______________Time______________________________________________________________________
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the value falls
        // from 100 to 0.
        progressBar.setRotation(180);//invert
        textView = (TextView) findViewById(R.id.timer);


        //Voz______________________________________________________________
        ttsManager = new TTSManager();
        ttsManager.init(this);//Voz



        //__CountdownTimer______________________________________________________________________________
        long startCountdownMillis = duration * 1000;

        // Same tick logic as the timer that Continuar builds: stop on either flag, otherwise
        // update the text, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(startCountdownMillis, 100){
            public void onTick(long millisUntilFinished){
                if(isPaused == true || isCanceled == true){
                    cancel();//Abbrechen
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//skipMillies
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;//Fortsetzen
                }
            }
            public void onFinish(){
                onCountdownFinish();
            }
        };
        // start countdown
        countDownTimer.start();

        // ---------------------------------------------------------------------------------------------
        // CAnnounce________________________________________________________________________________________
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad each time one is closed keeps an ad loading for the next exit
        // through the dialog.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // ---------------------------------------------------------------------------------------------

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();//startGif
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Continuar programmatically reuses its whole resume path, including the
            // timer rebuild from timeRemaining and the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume; a user
        // pause or a skip stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//stopGif
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();//stopGif
        isPaused = true;//stop
    }

    private void onCountdownFinish() {
        //Finish progressBar
        progressBar.setProgress(0);
        //Whistle=============================
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" setting is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voice===============================
        if (sharedPref.getBoolean("voz", true)) {
            String Siguiente = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(Siguiente+ejercicio);
        }

        // When time runs out the flow is the same as the right button: announce the next exercise,
        // open Pause_4 without animation, and finish.
        Intent intent1 = new Intent(MainActivity3.this,Pause_4.class);//Unterbrechen
        startActivity(intent1);   //start
        overridePendingTransition(0,0); //go
        finish();//close
    }

    private void setUpBottomBanner(){
        // The banner request marks the device with DEVICE_ID as a test device, the same as the
        // interstitial requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    /**
     * The three lifecycle overrides below pass resume, pause and destroy on to the banner so it
     * follows the activity.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Device id shared by both ad request builders in this activity.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds and loads a fresh interstitial request; it runs once in onCreate and again after each
     * ad is closed.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so callers never keep a
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            //Bloque de texto que se ejecuta cuando este objeto sea accedido
            final Dialog dialog = new Dialog(context);
            // No title, a transparent window background and a custom layout let the layout's own
            // shape appear as the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the exercise stays
            // paused until Continuar is tapped.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the class screen, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));

                    //Subscribe_________________________________________________________________
                    //Subscribed-------------------------------------------------------------------
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)== true) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)== true) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true){
                            }
                        }
                    }else{

                        mInterstitialAd.show();
                    }
                    // ----------------------------------------------------------------------------
                    // -------------------------------------------------------------------------
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Shown immediately, and cancelable, so a back press or an outside tap also dismisses
            // it and leaves the exercise paused.
            dialog.show();
        }
    }
}
