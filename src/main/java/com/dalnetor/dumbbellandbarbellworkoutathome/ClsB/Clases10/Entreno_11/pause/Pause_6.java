/*
 * Runs a one-minute rest screen between two exercises. It shows the upcoming exercise's name, GIF
 * and image, counts 60 seconds down on a text view and a progress bar, then whistles, speaks the
 * exercise name and opens MainActivity6. Click handlers and the running timer share isPaused,
 * isCanceled and timeRemaining: handlers set the flags, the timer cancels itself on its next tick,
 * and the continue button starts a new timer from the last remaining time. onStop and onStart
 * pause and resume a countdown that was running, through resumeOnStart. A banner ad is loaded
 * unless the monthly subscription flag is stored, and an interstitial is kept loaded for the exit
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
/////////////////////////////////TRAIGO RECURSOS REQUEST ANUNCIOS
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in every ad request built by this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    //-----------------variables del contador-----------
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read only for "pito" (whistle) and "voz" (spoken text), both treated as
     * on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share, close and back actions. Each timer tick checks it and cancels
     * the timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving to another screen. It also stops ticks, and it keeps onStop from arranging
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running; onStart consumes it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds. It sets the total time and is also the divisor for the progress
     * value.
     */
    private int duration;
    private TextView textView;
    ////////////////////////////GIF////////////////////

    private GifImageView gifImageView;
    //////////////////////////////texto y gif
       String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {super.onCreate(savedInstanceState);
        // Locks the screen to portrait so the layout is not rebuilt mid-countdown by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
//////////RECURSOS SUB
        ejercicio0Name =getResources().getString(R.string.barra_m3_1);
        ejercicioName =getResources().getString(R.string.barra_m3_1);
        ejercicioDesc =getResources().getString(R.string.Desc_barra_m3_1);
        // Asset file name, loaded below and also passed to the detail screen as the "gif" extra.
        ejercicioGif ="barra_m3_1.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo ="UXKtMxFOe6M";
//////////////////////Nombre exercise////////////////////
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
////////////////gif////////////////////////
        gifImageView =  (GifImageView) findViewById(R.id.gifImageView);

            // GifImageView takes raw bytes, so the whole asset is read into memory first. On
            // IOException the view is left without an animation and the screen carries on.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
        } catch (IOException ex) {
        }

///////////////Back & share & info///////////////////
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer6);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String titleText = ejercicioName;final String description = ejercicioDesc;
        final String gifName = ejercicioGif;final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v)
        { gifImageView.stopAnimation(); isPaused = true;
            Intent i = new Intent(Pause_6.this, DetailActCls.class);
            i.putExtra("titulo", titleText);
            i.putExtra("desc", description);
            i.putExtra("gif", gifName);
            i.putExtra("video", videoId);
            startActivity(i);
        }
        });
//////////////////////////////DESABILITAR REQUEST////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the biyearly and yearly
        // flags are read only inside that branch. When the monthly flag is false,
        // setUpBottomBanner loads the banner.
        boolean isSubscribed =  getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribed){mBottomBanner.setVisibility(View.GONE);
        boolean isSubscribedB =  getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribedB){mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedY =  getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribedY){  mBottomBanner.setVisibility(View.GONE); }}}
         else{ setUpBottomBanner();}
//////////////////////////////DESABILITAR REQUEST////////////////////
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        String PausText = getResources().getString(R.string.preparate);
        textPausa.setText(PausText);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds of rest.
        duration = Integer.parseInt("60");
        // The bar is turned 180 degrees, so it drains from the opposite end as its value falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();ttsManager.init(this);
        // 60 * 1000 = 60000 ms. The int product fits easily before widening to long.
        long totalTime = duration*1000;
//---------------------------INFO---------------------------------------
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
              // The countdown is paused before the info dialog is opened.
              new DialogInfoClase9Entreno7(Pause_6.this);}});
//---------------------------contador iniciall---------------------------------------
        countDownTimer = new CountDownTimer(totalTime, 100){
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself from inside the tick. timeRemaining keeps the value
                // from the last running tick.
                if (isPaused || isCanceled) {cancel();
                } else {textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining millis divided by duration*10 (600 for 60 s) gives the percent
                    // left of the full rest: 60000 ms gives 100, 30000 ms gives 50, 599 ms gives
                    // 0.
                    int progressValue= (int) (millisUntilFinished/ (duration*10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;}
            }
            @Override
            public void onFinish() {
                // Whistle and speech both default to on when the user has never set them.
                if (sharedPref.getBoolean("pito",true)){ SoundPool.playWhistle(getApplicationContext()); }
                if(sharedPref.getBoolean("voz",true)){ String text = ejercicioName;ttsManager.initQueue(text);}
                // Resets the bar, because the last tick can leave it at a small value above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity6 does not return to this rest screen.
                overridePendingTransition(0, 0);finishAffinity();
            }
        }.start();
//---------------------------cerrar---------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina builds and shows the exit dialog. The countdown and
                // GIF stop while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();isPaused =true;}});
//---------------------------share---------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opens a chooser to share a plain-text store link for the app package.
                isPaused = true;Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");final String appName="com.dalnetor.dumbbellandbarbellworkoutathome";
                String Body="https://play.google.com/store/apps/details?id="+appName;
                intent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(intent, "Share with"));}});
//---------------------------CONTINUAR---------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the restart, restarts the GIF and clears both flags so the new timer's
                // ticks are not cancelled.
                if(sharedPref.getBoolean("voz",true)){String text_end = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_end);}
                gifImageView.startAnimation();isPaused = false;isCanceled = false;long Millis = timeRemaining;
                // The old timer is cancelled first, so two timers do not both tick and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, but progress is still divided by the full
                // duration. Resuming at 30000 ms shows 50 and falls from there, not from 100.
                countDownTimer = new CountDownTimer(Millis, 100){
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {cancel();}
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));int progressValue= (int) (millisUntilFinished/ (duration*10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;}
                    }
                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: sounds, then MainActivity6 with
                        // the task cleared.
                        if (sharedPref.getBoolean("pito",true)){ SoundPool.playWhistle(getApplicationContext()); }
                        if(sharedPref.getBoolean("voz",true)){ String text = ejercicioName;ttsManager.initQueue(text);}
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);finishAffinity(); }
                }.start(); } });
//---------------------------pausa---------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Pause only sets the flag. The timer stops on its own next tick, and the value
                // shown stays at the last second displayed.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text_end = getResources().getString(R.string.sn_pause);ttsManager.initQueue(text_end);}
            }  });
//---------------------------atrasss---------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer cancels on its next tick and a later onStop
                // does not arrange a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}
                                // Goes back to the previous exercise, MainActivity5. finish()
                                // closes only this screen, not the rest of the task.
                                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
            }  });
//---------------------------sigu siguienteee---------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and goes straight to the next exercise.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//---------------------------anuncio intersticial---------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {  } mInterstitialAd.setAdListener(new AdListener() { @Override
        public void onAdClosed() {requestNewInterstitial();}});requestNewInterstitial();
    }
//----------------------------------iniciar gif ---------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, including after the info screen
        // or share chooser.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The continue handler is reused to resume, so a returning user also hears the spoken
            // "continue" text.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Arranges a resume only when the countdown was running. A screen the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
///--------------------- click button atras---------------------
    @Override
    public void onBackPressed() {DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);gifImageView.stopAnimation();isPaused =true;}
//--------------------------cerrar sibedialog-----------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {final Dialog dialog = new Dialog(context);dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}});
            // Leaving opens Clase10ActivityEntreno11, sets isCanceled so onStop arranges no
            // resume, then dismisses the dialog and finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));
                    // The interstitial is shown only when the monthly flag is false. The inner
                    // checks of the other flags decide nothing.
                    boolean isSubscribed =  getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isSubscribed){
                        boolean isSubscribedB =  getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isSubscribedB){boolean isSubscribedY =  getSubscribeItemValueFromPref(SubsActivity.yearlyId);}}
                    else{ mInterstitialAd.show(); }isCanceled = true;dialog.dismiss();finish();}});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {dialog.dismiss();}});
            dialog.show();}}
///////////////////////////////// anuncios
    private void requestNewInterstitial() {
        // Builds a request marked with the test device ID and loads it into the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity lifecycle to the banner. The check skips the call if the view
        // lookup returned null.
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

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
        // A missing key reads as false, so a device with no stored flag is treated as unsubscribed
        // and gets ads.
        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        // commit writes the change synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }
}
