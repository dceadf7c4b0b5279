/*
 * Runs one timed exercise screen of a workout. It shows the exercise's title and an animated GIF
 * read from assets, then counts down 35 seconds on a text view and a progress bar. When the count
 * ends it whistles, announces the next exercise by speech and moves to Pause_4. Pausing only sets
 * isPaused; the next timer tick sees the flag, cancels the timer and leaves mTimeRemaining holding
 * the last remaining time, from which the continue button builds a fresh timer. onStop and onStart
 * use resumeOnStart to pause a running countdown while the screen is hidden and resume it on
 * return. Banner and interstitial ads appear only when none of three subscription flags is set in
 * the MyPrfDB preferences, while the voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance serves one fixed exercise; the five ejercicio strings set in onCreate decide what
 * it shows, what the detail screen receives and what the voice announces.
 */
public class MainActivity3 extends AppCompatActivity {

    private ProgressBar pb;
    private TextView tv;
    /**
     * Countdown length in seconds; it also sets the progress scale, where duration * 10
     * milliseconds equal one progress step.
     */
    private int duration;
    private TTSManager mTts = null;

    /**
     * Checked on every tick; once true, the running timer cancels itself at its next tick.
     */
    private boolean isPaused = false;
    /**
     * Stops ticks the same way as isPaused, but is also set when leaving the screen, so onStop
     * will not arrange a resume.
     */
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Last remaining time in milliseconds written by onTick; it can lag the real value by up to
     * one 100 ms tick, and a resumed timer starts from it.
     */
    private long mTimeRemaining = 0;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sp;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        // Asset file name, opened below through the asset manager and also passed to the detail
        // screen.
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.barra_m1_7);

        ImageView headerImage = findViewById(R.id.image);
        headerImage.setImageResource(R.drawable.clases_b_09);
        TextView txtTituloEjer = (TextView) findViewById(R.id.titulo);
        txtTituloEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because the view takes a byte array; if the asset
            // cannot be opened, the IOException is swallowed and the screen goes on without
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //IR A EJERCICIO QUE REQUIERE MAS EXPLICACION
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageViewClose = (ImageView) findViewById(R.id.ejer3);
        imageViewClose.setImageResource(R.drawable.ic_tool_8);

        LinearLayout rutinaEjerDetalle = (LinearLayout) findViewById(R.id.info);
        rutinaEjerDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses through the flag only; onStop then finds
                // isPaused already true and does not set resumeOnStart, so the user must tap
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class );
                (intent).putExtra("titulo", titulo);
                (intent).putExtra("desc", desc);
                (intent).putExtra("gif", gif);
                (intent).putExtra("video", video);
                startActivity(intent);
            }

        });

        // Leer preferencia para voz y pitido
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds; changing it changes both the start time and the progress scale.
        String minutes = "35";
        duration = Integer.parseInt(minutes);

        final ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Shows the info dialog and pauses the countdown the same way as the detail link.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno5 dialogErreichtSetCls = new DialogInfoClase9Entreno5(MainActivity3.this);
            } });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } //ocultar ADS
        else {

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } //ocultar ADS
                else {
                    setUpBottomBanner();
                }
            }
        }

        final ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar la cuenta atrás desde el último valor guardado
                long timeRemainingInFuture = mTimeRemaining; // Obtener el valor guardado en la variable mTimeRemaining
                // The old timer is cancelled first so two timers never tick at once and both write
                // mTimeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from mTimeRemaining, for example 20400 ms after a pause at
                // 20.4 s, ticking every 100 ms.
                countDownTimer = new CountDownTimer(timeRemainingInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            tv.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of duration: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            pb.setProgress(progress);
                            mTimeRemaining = millisUntilFinished; // Guardar el tiempo restante en la variable mTimeRemaining
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice defaults to on when the voz preference has never been written.
                if ( sp.getBoolean( "voz", true ) ) {
                    String CountSession = getResources().getString(R.string.sn_weiter);
                    mTts.initQueue(CountSession);
                }
            }
        });

        final ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();

                if ( sp.getBoolean( "voz", true ) ) {
                    String CountSession = getResources().getString(R.string.sn_pause);
                    mTts.initQueue(CountSession);
                }
                isPaused = true;


            } });

        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Setting isCanceled as well as isPaused keeps onStop, which runs after finish,
                // from setting resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if ( sp.getBoolean( "voz", true ) ) {
                    String CountSession = getResources().getString(R.string.pausa);
                    mTts.initQueue(CountSession + ejercicioName);
                }

                // Left goes to Pause_3 and announces the current exercise name, while right and a
                // finished countdown go to Pause_4 and announce the next one.
                Intent intent1 = new Intent(MainActivity3.this, Pause_3.class
                );
                startActivity(intent1);
                // Passing zero for both animations makes the swap to the pause screen appear
                // without a transition.
                overridePendingTransition(0, 0);
                finish();
            } });

        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;

                if ( sp.getBoolean( "voz", true ) ) {
                    String CountSession = getResources().getString(R.string.pausa);
                    mTts.initQueue(CountSession + ejercicioNext);
                }

                Intent intent1 = new Intent(MainActivity3.this, Pause_4.class
                );
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            } });

        final ImageView BtnClose = (ImageView)findViewById(R.id.buttonClose);
        BtnClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Closing opens the confirm dialog and pauses; if the user then dismisses it, the
                // countdown stays paused until continue is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            } });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;

                //SOCIAL NETWORKS
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody );
                startActivity(Intent.createChooser(intent, "Share with"));

            } });

        // pb and tv are assigned before the first timer is started, because its onTick writes to
        // them.
        pb = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the fill runs from the opposite end as progress falls toward 0.
        pb.setRotation(180);

        tv = (TextView) findViewById(R.id.timer);

        // Speech is set up after the listeners, which use mTts only when they are clicked.
        mTts = new TTSManager();
        mTts.init(this);

        // Iniciar el temporizador
        long timeRemainingInFuture = duration * 1000;
        // The first run starts from 35 * 1000 = 35000 ms; later runs start from mTimeRemaining
        // instead.
        countDownTimer = new CountDownTimer(timeRemainingInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    tv.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    pb.setProgress(progress);
                    mTimeRemaining = millisUntilFinished; // Guardar el tiempo restante en la variable mTimeRemaining
                } else {
                    // Cancelling from inside onTick is how a pause takes effect, so it is felt
                    // within one 100 ms tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is built with the application context and loaded once at the end of
        // onCreate; its listener loads a fresh one each time a shown ad is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString(R.string.interstitial_ad_unit_id) );

        if(mInterstitialAd.isLoaded()){}
        else{}

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }

    //VIDEOS GIFS AL ABRIR APP - INICIO
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false, so only a return
        // after onStop resumes the timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button so the same timer rebuild and spoken
            // resume message apply.
            findViewById(R.id.continuar).performClick();
        }
    }

    //VIDEOS GIFS AL PAUSAR APP - INICIO
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is saved for resumption; one the user already paused stays
        // paused after the return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold voz and pito.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref;
    }
    /**
     * Returns false for any flag that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String refName) {
        return getPreferenceObject().getBoolean(refName,false);
    }
    public void saveSubscribeItemValueToPref(String refName, boolean value) {
        // commit stores the value synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(refName,value).commit();
    }

    //BOTÓN ATRAS -INICIO
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //BOTÓN ATRAS -FIN

    private void onCountdownFinish() {
        // The bar is set to zero because the last tick may have left it a step above.
        pb.setProgress(0);

        // Whistle and voice announcement are independent, each defaulting to on, so either, both
        // or neither may play.
        if ( sp.getBoolean( "pito", true ) ) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if ( sp.getBoolean( "voz", true ) ) {
            mTts.initQueue(getResources().getString(R.string.pausa) + ejercicioNext);
        }

        // A countdown that runs out leads to the same Pause_4 screen as the right button.
        Intent intent1 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent1);
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //dispositivo para pruebas ADS

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //dispositivo para pruebas ADS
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
        // mBottomBanner is assigned in onCreate even for subscribers, so these lifecycle calls
        // also reach a hidden banner.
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

    //PUBLICIDAD - INICIO - INTERTITIAL //PUBLICIDAD - INICIO - INTERTITIAL
    //PUBLICIDAD - INICIO - INTERTITIAL //PUBLICIDAD - INICIO - INTERTITIAL
    //PUBLICIDAD - INICIO - INTERTITIAL //PUBLICIDAD - INICIO - INTERTITIAL

    private void requestNewInterstitial() {
        // Called at the end of onCreate and again from onAdClosed, so a fresh ad is requested
        // after each one is shown.
        AdRequest adRequestMiddle = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //dispositivo para pruebas ADS
        mInterstitialAd.loadAd(adRequestMiddle);
    }

    /**
     * The constructor builds, wires and shows the dialog at once; callers only need to create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonC = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button buttonS = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button buttonI = (Button) dialog1.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; neither clears isPaused, so the
            // countdown resumes only through the screen's continue button.
            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            buttonS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens the session list, marks the timer cancelled, dismisses this
                    // dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {}
                    else{
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {}
                        else{
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {}
                            else {
                                // The interstitial is shown only to users with none of the three
                                // subscription flags, matching the banner check in onCreate.
                                mInterstitialAd.show();
                            }
                        }
                    }

                    isCanceled = true;
                    dialog1.dismiss();
                    finish();
                }
            });

            buttonI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            dialog1.show();
        }
    }
    //PUBLICIDAD - FIN - INTERTITIAL //PUBLICIDAD - FIN - INTERTITIAL
    //PUBLICIDAD - FIN - INTERTITIAL //PUBLICIDAD - FIN - INTERTITIAL
    //PUBLICIDAD - FIN - INTERTITIAL //PUBLICIDAD - FIN - INTERTITIAL
}
