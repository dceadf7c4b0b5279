/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise GIF, counts down 35
 * seconds on a text view and a progress bar, and on finishing plays a whistle and speaks the next
 * exercise before opening Pause_6. The countdown timers share timeRemaining, isPaused and
 * isCanceled; each tick stops its own timer once either flag is set, and the continue button
 * builds a fresh timer from the saved remaining time. onStop and onStart use resumeOnStart to
 * pause and resume across the screen going to the background. Banner and interstitial ads appear
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //tiempo de descanso restante
    private long timeRemaining = 0;
    /**
     * Replaced on every resume, so it always refers to the timer that is currently running or was
     * most recently cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it; a countdown
     * paused by the user stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the tick handlers also use it to scale the remaining
     * milliseconds into the progress value.
     */
    private int duration;
    /**
     * Default preferences holding the "voz" and "pito" switches, separate from the PREF_FILE store
     * that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause prefix when this exercise ends or the right button is pressed.
     */
    String ejercicioNext;
    //control para pausar
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or exiting the routine; like isPaused, it makes the next tick
     * cancel the timer, but it is cleared again only by the continue button.
     */
    private boolean isCanceled = false;
    //Api para gif
    private GifImageView gifImageView;
    //Anuncios
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed as the test device on every ad request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preference file (mode 0) where subscription flags are stored under their
     * item ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return   getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    //Manejo de datos de suscripcion
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A flag that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // Name, description and next-exercise text come from string resources; the GIF is an asset
        // file name and the video value is passed unchanged to the detail screen.
        ejercicioName=        this.getResources().getString(R.string.barra_m2_2);
        ejercicioDesc=        this.getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif="barra_m2_2.gif";
        ejercicioVideo="MEdbLbPm65E";
        ejercicioNext=        this.getResources().getString(R.string.man_m2_3);

        //establecer imagen
        ImageView imageIM=(ImageView) findViewById(R.id.image);
        imageIM.setImageResource(R.drawable.clases_b_02);
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //gif
        gifImageView =  findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the rest of setup still runs.
        try {
            //get from assets
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            //display in gifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Detalles del ejercicio
        final String title=ejercicioName;
        final String description=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;
        ImageView buttonCerrar1 = (ImageView) findViewById(R.id.ejer5);
        buttonCerrar1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ej = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it resumes only through the continue
        // button, because onStop sees isPaused already set and leaves resumeOnStart false.
        info_ej.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", description);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", videoId);
                        startActivity(intent);
                    }
                }
        );

         //Fin Detalles del ejercicio


        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        String intTime="35";
        // 35 seconds, so the first timer starts at 35000 ms.
        duration= Integer.parseInt(intTime);
        //boton de info
        ImageView buotoninfo =  findViewById(R.id.buttonInfoClases);
        buotoninfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoGiantSet(MainActivity5.this);
                    }
                }
        );
        //anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner is hidden or loaded depends only on the monthly flag: when it is true
        // every branch sets GONE, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //compruebe si el usuario suscrito a ciertas Suscripciones de pago o no.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //compruebe si el usuario suscrito a ciertas Suscripciones de pago o no.
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //compruebe si el usuario suscrito a ciertas Suscripciones de pago o no.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining, which is the value from the last tick that ran
        // while not paused.
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resume the CountDownTimer
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Create a new CountDownTimer with the remaining time
                        if (countDownTimer != null) {
                            // Cancelling the old timer first keeps two timers from ticking into
                            // the same views.
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished/1000));
                                    // Progress runs from 100 down to 0: with duration 35 the
                                    // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                                    int progress = (int) (millisUntilFinished / (duration *10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // If paused or canceled, stop this timer
                                    cancel();
                                }
                            }
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        };
                        // The new timer keeps the 100 ms tick interval of the first one, so the
                        // display refreshes at the same rate.
                        countDownTimer.start();
                        if (sharedPref.getBoolean("voz", true)) { // check voz first before do anything
                            final String TTS_TEXT = MainActivity5.this.getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(TTS_TEXT);
                        }
                    }
                }
        );
        //Pausa con voz
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, at most about 100
        // ms later, and timeRemaining keeps the last value for the continue button.
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pause the CountDownTimer
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) { // check voz first before do anything
                            final String TTS_TEXT = MainActivity5.this.getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(TTS_TEXT);
                        }
                        isPaused = true;
                    }
                }
        );
        //left -play pause
        ImageView left = findViewById(R.id.left);
        // Goes back to the pause screen before this exercise: both flags are set so any running
        // timer stops on its next tick, and finish removes this screen.
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop the CountDownTimer
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) { // check voz first before do anything
                            final String TTS_TEXT = MainActivity5.this.getResources().getString(R.string.pausa);
                            ttsManager.initQueue(TTS_TEXT+ejercicioName);
                        }
                        Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        //right play pause
        ImageView skip = findViewById(R.id.right);
        // Skips ahead to the same pause screen that a finished countdown opens, announcing the
        // next exercise instead of this one.
        skip.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop the CountDownTimer
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) { // check voz first before do anything
                            final String TTS_TEXT = MainActivity5.this.getResources().getString(R.string.pausa);
                            ttsManager.initQueue(TTS_TEXT+ejercicioNext);
                        }
                        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        //BOTON CERRAR
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog object shows itself from its constructor, so nothing else is
                        // done with the reference.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        //BOTON COMPARTIR
        ImageView share =  findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                }
        );

        //tiempo restante
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking bar empty toward the opposite side from its
        // usual direction.
        progressBar.setRotation(180);

        //timer
        textView = findViewById(R.id.timer);
        // Created after the listeners are set, which works because the listeners only reach
        // ttsManager when clicked, after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        //contador
        long futureInMillis=duration*1000;

        // Ticks every 100 ms; onTick both updates the views and saves timeRemaining so a later
        // resume continues from the same point.
        countDownTimer = new CountDownTimer(futureInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // If paused or canceled, stop this timer
                    cancel();
                }
            }
            // Runs only when the timer reaches zero without having been cancelled by a paused or
            // canceled tick.
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //anuncio pantalla completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString(R.string.interstitial_ad_unit_id));
        // isLoaded is read before any load has been requested.
        boolean Loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one is closed, so a later exit can show an
                // interstitial again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, including after a user pause, even though the
        // countdown itself may stay stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so that resuming after the background follows
            // the same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; the timer is cancelled directly
        // here rather than waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Does not call the superclass, so Back never leaves directly; it shows the exit dialog
        // and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Sets the bar to 0 because the last tick can land above zero before the timer finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Both sound switches default to on when the preference was never set.
        if (sharedPref.getBoolean("pito", true)) { // check pito first before do anything
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) { // check voz first before do anything
            final String TTS_TEXT = MainActivity5.this.getResources().getString(R.string.pausa);
            ttsManager.initQueue(TTS_TEXT+ejercicioNext);
        }
        // Same target as the right button, so finishing and skipping lead to the same pause
        // screen.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //Banner==========================================================
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner reference is always set in onCreate, even when the banner is hidden, so these
        // checks guard only against onCreate not having run.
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
    /**
     * Builds a fresh request on each call; used for the first load and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice( DEVICE_ID )
                .build();
        mInterstitialAd.loadAd(request);
    }
    //CUADRO DE DIALOGO
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context _context) {

            final Dialog cuadro = new Dialog(_context);
            cuadro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with Back or an outside touch only dismisses; isPaused stays true, so the
            // countdown stays stopped until continue is pressed.
            cuadro.setCancelable(true);
            cuadro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            cuadro.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) cuadro.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) cuadro.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) cuadro.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cuadro.dismiss();
                        }
                    }
            );
            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns to the level screen; the interstitial is shown only when the
                            // monthly flag is false, and the other flag reads do not change that.
                            Intent intent=new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                            startActivity(intent);
                            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                                //compruebe si el usuario suscrito a ciertas Suscripciones de pago o no.
                                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                                    //compruebe si el usuario suscrito a ciertas Suscripciones de pago o no.
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else{
                                mInterstitialAd.show();
                            }
                            // Stops any timer on its next tick and keeps onStop from scheduling a
                            // resume as this screen finishes.
                            isCanceled = true; // Set the isCanceled flag to true to stop the timer
                            cuadro.dismiss();
                            finish();
                        }
                    }
            );
            // Like the close icon, only dismisses the dialog; resuming the countdown still needs
            // the continue button.
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cuadro.dismiss();
                        }
                    }
            );

            cuadro.show();

        }
    }
}
