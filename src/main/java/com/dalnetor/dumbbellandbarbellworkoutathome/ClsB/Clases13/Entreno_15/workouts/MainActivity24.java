/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown with a draining progress bar, and it speaks cues through
 * TTSManager. Every button handler and both timer callbacks share the isPaused and isCanceled
 * flags: the handlers only set them, the next onTick cancels the running timer, and timeRemaining
 * keeps the last ticked value so Continue can restart from it. When the countdown ends,
 * onCountdownFinish plays a whistle and speaks the end cue, depending on the default preferences.
 * Subscription flags stored in a separate preference file decide whether banner and interstitial
 * ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set by the pause, info, detail, close and back handlers; the running timer reads it on each
     * tick and cancels itself, so no handler stops the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise, by the back button or the dialog's exit button, so a timer
     * that is still running stops on its next tick; Continue clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; Continue uses it as the length of the
     * timer it builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales remaining milliseconds onto the bar's 0–100
     * range.
     */
    private int duration;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name, description, GIF asset name and video id are kept in fields because the detail and
        // back handlers read them after onCreate returns.
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from the app's assets into a byte array; if the asset cannot
            // be opened, the IOException is caught and the screen carries on without the
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //FINAL ANIMACION EJERCICIO --

        final String titu = ejercicioName;
        // These final locals are what the detail listener below captures and puts into the Intent
        // extras.
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //DETALLE EJERCICIO
        LinearLayout infoEjercicio = findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused, so the countdown cancels
        // itself on its next tick and stays stopped until Continue is pressed after returning.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            gifImageView.stopAnimation();
            sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
            isPaused = true;
            Context context = com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this;
            Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this, DetailActCls.class);
            intent.putExtra("titulo",titu);
            intent.putExtra("desc",des);
            intent.putExtra("gif",gifName);
            intent.putExtra("video",videoId);
            startActivity(intent);
        }});

        //IMAGEN EJERCICIO
        ImageView ImagenEjercicio = findViewById(R.id.ejer24);
        ImagenEjercicio.setImageResource(R.drawable.ic_tool_8);

        //INICIAR PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //TIEMPO EJERCICIO
        duration = Integer.parseInt("35");
        //BOTON INFORMACION
        ImageView ImagenInfo = findViewById(R.id.buttonInfoClases);
        ImagenInfo.setOnClickListener( new View.OnClickListener() {@Override public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Pauses the GIF and the countdown in the same way as the detail button before the
            // info dialog is created.
            new DialogInfoClase9Entreno8(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this);
        }});
        //SET VISIBLE/ NO VISIBLE ADD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: when it is false the banner ad is loaded, and when it is
        // true the banner is hidden, with the nested biyearly and yearly checks setting the same
        // GONE state.
        if (getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref( SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {setUpBottomBanner();}
        //BOTON CONTINUAR
        ImageView ImagenContinuar = findViewById(R.id.continuar);
        ImagenContinuar.setOnClickListener( new View.OnClickListener() {@Override public void onClick(View v) {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Any older timer is cancelled first so that two timers never tick together. For
            // example, if the exercise was paused at 20400 ms, the new timer runs 20400 ms and its
            // first tick shows 20 and progress 58.
            long timeRemainingAtStart = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemainingAtStart, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Remaining ms divided by duration*10, which is 350 here: 35000 gives 100,
                        // 17500 gives 50, and anything under 350 gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        // Cancelling from inside onTick ends this timer, while timeRemaining keeps
                        // its last unpaused value for a later Continue.
                        cancel();
                    }
                }
                public void onFinish() {
                    onCountdownFinish();
                }};
            countDownTimer.start();
            // The "voz" preference, which defaults to true, gates every spoken cue on this screen.
            if (sharedPref.getBoolean("voz", true)) {
                String weiter = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(weiter);
            }
        }});
        //BOTÓN PAUSA
        ImageView ImagenPausa = findViewById(R.id.pausa);
        ImagenPausa.setOnClickListener( new View.OnClickListener() {@Override public void onClick(View v) {
            gifImageView.stopAnimation();
            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(pausa);
            }
            // The flag is set after the cue is queued; the timer notices it on its next tick,
            // within about 100 ms.
            isPaused = true;
        }});
        //BOTÓN ATRAS
        ImageView ImagenAtras = findViewById(R.id.left);
        ImagenAtras.setOnClickListener( new View.OnClickListener() {@Override public void onClick(View v) {
            // Sets both flags, speaks the pause string followed by the exercise name, opens
            // Pause_24 with no transition animation and finishes this activity, so the user comes
            // back through that pause screen.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String pausa = getResources().getString(R.string.pausa);
                String nombreE = ejercicioName;
                ttsManager.initQueue(pausa+nombreE);
            }
            Context context = com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this;
            Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this, Pause_24.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});
        //BOTÓN DERECHA OCULTO
        ImageView ImagenDerecha = findViewById(R.id.right);
        // This screen has no forward arrow, so the right button is hidden.
        ImagenDerecha.setVisibility(View.GONE);
        //BOTON CERRAR
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Shows the same confirmation dialog as the system back key and pauses the countdown.
            new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }});
        //BOTON SHARE
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Pauses first, then sends a plain-text ACTION_SEND through a chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
        }});
        //PROGRESSBAR EJERCICIOS
        progressBar =  findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so as progress falls it drains toward the
        // opposite end.
        progressBar.setRotation(180f);
        //TIEMPO EJERCICIO
        textView =  findViewById(R.id.timer);
        //INTRUCCIONES VOZ
        ttsManager = new TTSManager();
        // TTS is set up here, before any handler or timer callback that queues speech can run.
        ttsManager.init(this);
        //TIEMPO EJERCICIO MAS PROGRESSBAR
        long millisInFuture = duration * 1000;
        // The first timer starts at once with 35000 ms and a 100 ms tick; its callbacks match the
        // ones Continue builds.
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
            }};
        countDownTimer.start();
        //INTERSTITIAL//

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so that the next exit has an
        // ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here so one can be ready by the time the user exits.
        requestNewInterstitial();

    }
    ///////////////////////////////////////////////////////////////////////////////////////// GIF //
    protected void onStart() {
        super.onStart();
        // onStart and onStop tie the GIF animation to the screen being visible; the countdown
        // itself is not restarted here.
        gifImageView.startAnimation();
    }
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; it opens the confirmation dialog and pauses the
        // countdown.
        new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from onFinish of whichever timer is running. It empties the bar, shows the end text
     * and stops the GIF, and the whistle depends on the "pito" preference, which defaults to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////// VARIOS //

    private void requestNewInterstitial() {
        // A fresh request is built on each call and loaded into the shared interstitial instance.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows an untitled dialog on a transparent background. Because it is
         * cancelable, back or an outside tap dismisses it; the close and continue buttons also
         * only dismiss it, so the exercise stays paused until Continue on the main screen is
         * pressed.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById( R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                dialog.dismiss();
            }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Exit opens Clase13ActivityEntreno15, shows the interstitial only when the
                // monthly flag is false, sets isCanceled so the timer stops, and finishes this
                // activity.
                startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                //INTERSTITIAL SI NO HAY SUSCRIPCION
                if (getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)) {
                        getSubscribeItemValueFromPref( SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }
                isCanceled = true;
                dialog.dismiss();
                finish();
            }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                dialog.dismiss();
            }});
            dialog.show();
        }
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //PREFERENCES
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Subscription flags live in the "MyPrfDB" file opened with mode 0 (MODE_PRIVATE), apart from
     * the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItemId){
        // A key that was never stored reads as false, so ads are shown until a flag is saved as
        // true.
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    ////////////////////////////////////////////////////////////////////////////////////// ADD ////
    private void setUpBottomBanner() {
        // Loads the banner with the same test-device request; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
    public void   onResume(){super.onResume(); if(mBottomBanner !=null){ mBottomBanner.resume();}}
    @Override
    public void  onPause(){ super.onPause(); if(mBottomBanner !=null){mBottomBanner.pause(); }}
    @Override
    public void  onDestroy(){super.onDestroy(); countDownTimer.cancel(); if(mBottomBanner !=null){ mBottomBanner.destroy();}}
}
