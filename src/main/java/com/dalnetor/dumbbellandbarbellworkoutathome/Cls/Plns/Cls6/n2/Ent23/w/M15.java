package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one timed exercise: a 35-second countdown with a looping GIF, a progress bar and
 * optional spoken cues. Pausing, the info screens, sharing and the close dialog all stop the
 * countdown by setting flags that the running timer reads on its next tick.
 */
public class M15 extends AppCompatActivity {

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;

    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno23 DialogInfoClases6Nivel2Entreno23 = new DialogInfoClases6Nivel2Entreno23(M15.this);

            }
        });


        ejercicioName = getResources().getString(R.string.z99);
        ejercicioDesc = getResources().getString(R.string.Desc_z99);
        ejercicioGif = "z99.gif";
        ejercicioVideo = "eEH107-AsGI";

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Carga del GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // an animation.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }


        // Final locals let the listener below capture the values as they are at this point.
        final String titulo, desc, gif, video;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout clickInfo = findViewById(R.id.info);
        clickInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationFactor = "35";
        // Countdown length in seconds, so the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(durationFactor); //in seconds


        //Detec si founded x bottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthlyId flag is true. Otherwise an ad is loaded.
        // The flag defaults to false, so a missing entry means ads are shown.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //Verificar mensuales owned para remove bottom Banner

            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }




        // Listeners registered here use textView, progressBar and ttsManager, which are assigned
        // further down. That works because no click is handled until onCreate has returned.
        ImageView rest = findViewById(R.id.continuar);
        rest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Call start on countdown object to start timer with initially
                // set time and a decrement of 0.1 seconds.
                // The CountDownTimer two callbacks can be used to know when the
                // timer is done and information about the tick-by-tick progress
                // which we are using here to update the layout items which acts as
                // visual feedback to the user.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing never stops a timer directly. The timer cancels itself here,
                        // within about 100 ms of a flag being set. The cancelling tick does not
                        // save timeRemaining, so a resume restarts from the last value shown.
                        if (isPaused || isCanceled) {
                            //if the user request to cancel or pause the
                            //timer, cancel the current timer.
                            cancel();
                        } else {

                            // This block will be executed tick by tick, each tick
                            // being defined by the decrement variable set while
                            // constructing the object above(0.1 second in this case).

                            // Update the text in the TextView which acts as the
                            // timer or chronometer which needs to be updated
                            // tick by tick, with the time shown in seconds.
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            // Setting the progress bar progress as per the time
                            // remaining.
                            // We can control the refresh rate of the progress bar.

                            // progress is set to a value which can help in adjusting
                            // the progress amount of the progress bar for
                            // every tick in order to match the entire bar to the
                            // timer duration.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //saving it in a global variable since in case of
                            // user wanting to pause the timer, we need this
                            // value to resume the timer from the point it was
                            // paused from.
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on unless the "voz" preference has been set to false.
                if(sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels itself instead of finishing
                // after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioActual);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Zero animations make the switch to P15 look like an in-place change.
                overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // This screen offers no forward step.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new M15.DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                M15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Make sure progress bar starts at the top
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Start tts engine
        this.ttsManager = new TTSManager();
        // The engine is initialised before the first timer starts and before any listener can
        // queue speech.
        this.ttsManager.init(this);


        // Start timer from global duration variable.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    //if the user request to cancel or pause the
                    //timer, cancel the current timer.
                    cancel();
                } else {

                    // This block will be executed tick by tick, each tick
                    // being defined by the decrement variable set while
                    // constructing the object above(0.1 second in this case).

                    // Update the text in the TextView which acts as the
                    // timer or chronometer which needs to be updated
                    // tick by tick, with the time shown in seconds.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    // Setting the progress bar progress as per the time
                    // remaining.
                    // We can control the refresh rate of the progress bar.

                    // progress is set to a value which can help in adjusting
                    // the progress amount of the progress bar for
                    // every tick in order to match the entire bar to the
                    // timer duration.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //saving it in a global variable since in case of
                    // user wanting to pause the timer, we need this
                    // value to resume the timer from the point it was
                    // paused from.
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // One interstitial is kept per screen. It is reloaded after every close, so a fresh ad is
        // ready for the next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return to the foreground, even when the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It pauses and asks for confirmation through the
     * close dialog.
     */
    @Override
    public void onBackPressed() {

        new M15.DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once. Dismissing it with close or continue leaves
     * the countdown paused until the continue button on the main screen is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps dismiss the dialog, with the same effect as the close button.
            dialog.setCancelable(true);
            // Transparent window background so that only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen; this one is finished at the end. Setting isCanceled
                    // makes the timer cancel itself at its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){


                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){


                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // The interstitial is shown only when the monthlyId flag is false.
                        mInterstitialAd.show();

                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Shared end of both timer runs: empties the bar, shows the end text, stops the GIF, and plays
     * the whistle and the spoken end cue when the "pito" and "voz" preferences allow them.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);

        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String fin = getResources().getString(R.string.end);
            ttsManager.initQueue(fin);
        }
    }

    private void requestNewInterstitial() {
        // Requests from the device registered under DEVICE_ID receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(M15.DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        //T-Ads
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(M15.DEVICE_ID).build();
        //Req Ads
        mBottomBanner.loadAd(bannerAdRequest);
        //Set-Adlistener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Subscription flags live in this separate file, not in the default preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, that is, not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread and blocks until the write is done.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is only hidden, never set to null, so this check only guards against the view
        // being absent from the layout.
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
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
