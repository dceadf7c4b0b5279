/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, a
 * looping GIF and a progress bar that counts down to zero. A CountDownTimer ticks every 100 ms and
 * checks the shared isPaused and isCanceled flags on each tick. If either flag is set, the timer
 * cancels itself, so handlers pause by setting a flag rather than stopping the timer directly.
 * timeRemaining keeps the last tick's value, and the continue button builds a fresh timer from it.
 * On finish or skip, the screen can whistle and speak an exercise name before opening another
 * workout screen. onStop and onStart pause and later resume an interrupted countdown, and
 * subscription flags in a separate preferences file decide whether banner and interstitial ads are
 * used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {


    /**
     * Default preferences, read only for the "pito" (whistle) and "voz" (voice) toggles, both
     * treated as on when unset; subscription flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Rest length in seconds; it sets both the timer's total milliseconds and the divisor for the
     * progress scale.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * These two flags are shared by every timer instance and click handler; setting either one
     * stops whichever timer is running at its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; the continue handler uses it to size the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes an
     * interrupted countdown but leaves a user-paused one paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    // The name of your SharedPrefs settings file
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when going back to the previous screen; the other four fields
     * describe the exercise coming up next and are all set in onCreate.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Builds the screen, wires every button and starts the first countdown at once, so the timer
     * is already running before onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        // Previous exercise data
        ejercicio0Name = getResources().getString(R.string.barra_m1_3);

        // Current exercise data
        ejercicioName = getResources().getString(R.string.barra_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_3);
        // The GIF is an asset file name loaded as raw bytes below; the video value is only passed
        // on to the detail screen.
        ejercicioGif = "barra_m1_3.gif";
        ejercicioVideo = "KI05yvHOIBk";


        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);


        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
                // The whole GIF is read into memory; on an IOException the view simply has no
                // image and onCreate carries on.
                try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but replaces its colours with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);

        ejercicioInfo.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View v) {

                // Opening the details pauses the timer; onStop then sees isPaused already set and
                // does not arm resumeOnStart, so after returning the countdown waits for the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(Pause_2.this, DetailActCls.class);

                info.putExtra("titulo", title);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);


                startActivity(info);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; the banner is loaded only when
        // none of them is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            // Anuncio Banner en el inferior
            setUpBottomBanner();
        }


        TextView titulo = (TextView) findViewById(R.id.textPausa);
        titulo.setText(R.string.preparate);


        // Initialize preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration 60 seconds = 60000
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start
        long minute = duration * 1000;
        ImageView iconoMas = (ImageView) findViewById(R.id.buttonInfoClases);
        iconoMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown, then opens the info dialog.
                DialogInfoClase9Entreno1 dialogInfoClase9Entreno1 = new DialogInfoClase9Entreno1(Pause_2.this);
            }
        });

        // Start upper progressBar
        countDownTimer = new CountDownTimer(minute, 100) {


            /**
             * Override ontick for pause and resume
             */

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis divided by duration*10, which is 600 here: 60000 ms gives
                    // 100, 30000 ms gives 50, and 0 gives 0. The text shows whole seconds, so
                    // 59999 ms displays as 59.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // update the time remaining before onTick() was called
                    timeRemaining = millisUntilFinished;
                } else {
                    //If paused or canceled, stop countdown!
                    cancel();
                }
            }

            /**
             * When the timer is finished, play the title of next exercise
             *
             */

            @Override
            public void onFinish() {
                // Both sound cues default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String whatToSpeak = ejercicioName;
                    ttsManager.initQueue(whatToSpeak);
                }

                progressBar.setProgress(0);
                Intent intent;
                intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so the next workout screen starts without this pause screen behind it.
                finishAffinity();
            }
        }.start();




        ImageView iconoClose = (ImageView) findViewById(R.id.buttonClose);
        iconoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon pauses the countdown and asks for confirmation rather than
                // leaving directly.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share the app's store link
        ImageView iconoShare = (ImageView) findViewById(R.id.buttonShare);
        iconoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });





        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, restarts the GIF and clears both flags before a new
                // timer is built, so the new timer's first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true))
                {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start upper progressBar again with new ontick function
                if (countDownTimer != null) {
                    // The old timer is cancelled in case it is still scheduled; otherwise two
                    // timers could tick and both call onFinish, starting the next screen twice.
                    countDownTimer.cancel();
                }
                // The replacement runs only for what was left: paused at 42300 ms, it runs 42300
                // ms and its first progress value is about 42300/600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            //If paused, stop the countdown!
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String whatToSpeak = ejercicioName;
                            ttsManager.initQueue(whatToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent;
                        intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value the continue button will use.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });


        ImageView ejercicioActual0 = (ImageView) findViewById(R.id.left);
        ejercicioActual0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer before this activity
                // goes away; finish() closes only this screen, unlike the finishAffinity used when
                // the timer ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent;
                intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguienteEjercicio = (ImageView) findViewById(R.id.right);
        siguienteEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop the pause timer
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent;
                intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // After an interstitial is closed the listener requests another, so one can be loading for
        // the next exit; the first request is made just below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is started here and stopped in onStop, so it animates only while the screen is
        // visible.
        gifImageView.startAnimation();// starting the animation in onStart()
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so it also speaks the resume
            // phrase when voice is on and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for auto-resume; a countdown already
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();// stopping the animation in onStop()
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and shows the exit dialog, and the
        // countdown stays paused even if that dialog is dismissed.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown entirely in the constructor; callers create an instance only
     * for that side effect and keep no reference to it.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the dialog layout's own
            // background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Leaving opens the class overview, shows an interstitial only to
                    // non-subscribers and sets isCanceled so no pending tick resumes the countdown
                    // before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));

                    // Subscribers get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Both the X icon and this button only dismiss the dialog; the countdown stays
                    // paused until the main continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*
     * Get SharedPreferences object
     */
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is MODE_PRIVATE, so this file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
     * Get SharedPreferences editor object
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*
     * Get the subscription purchase status from SharedPreferences
     */
    public boolean getSubscribeItemValueFromPref(String itemPurchased)
    {
        // A key never saved reads as false, so any unknown subscription id counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemPurchased, false);
    }

    /*
     * Save the subscription purchase status to SharedPreferences
     */
    public void saveSubscribeItemValueToPref(String itemPurchased, boolean value)
    {
        // commit() writes to disk synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(itemPurchased, value).commit();
    }

    private void requestNewInterstitial(){

        // Create an ad request. Check your console, and replace with
        // your test device ID.

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // loadAd runs in the background; the listener set in onCreate reacts once an ad is closed.
        mInterstitialAd.loadAd(adRequest);

    }
    /**
     * Called only when no subscription flag is set; the banner then loads in the background.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check your console, and replace with
        // your test device ID.

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }


            @Override
            public void onAdClosed(){

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // These three lifecycle callbacks forward resume, pause and destroy to the banner so
            // it follows the activity's lifecycle.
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
