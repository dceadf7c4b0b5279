/*
 * Runs one 45-second exercise screen with a title, an animated GIF read from assets, and a
 * countdown that updates a text label and a progress bar. The pause, resume, info, share, back and
 * close controls share two flags, isPaused and isCanceled. Each timer tick reads these flags and
 * cancels itself if either is set. Otherwise the tick stores the time left in timeRemaining, so a
 * resume can restart from it. Voice prompts and the whistle depend on the "voz" and "pito" default
 * preferences, and ads depend on the monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds one countdown at a time in countDownTimer, built first in onCreate and rebuilt by the
 * resume control, which cancels the old one beforehand.
 */
public class M15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice on every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; //test

    private TTSManager ttsManager =null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by the click handlers and read only by onTick; a true value makes the next tick cancel
     * its timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither paused nor canceled; it stays 0
     * until such a tick has run, and resume restarts from it.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds, also the divisor that maps remaining milliseconds onto the
     * progress bar.
     */
    private int duration;
    /**
     * Private preference file (mode 0) holding the subscription flags, kept apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences, read for the "voz" and "pito" switches; onCreate assigns it before any
     * handler can read it.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return preferences.edit();
    }

    /**
     * Any item never stored reads as false, so an install with no saved subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer stops itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(M15.this);
            }
        });

        //Buttons detail
        ejercicioName = getResources().getString(R.string.z75);
        // Fixed data for this exercise; the GIF value is an asset path, and all four values are
        // handed to the detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        //Call info ejercicio
        TextView ejercicioNameLbl = (TextView) findViewById(R.id.titulo);
        ejercicioNameLbl.setText(ejercicioName);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; if opening or
        // reading fails, the exception is swallowed and no animation is shown.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Show detail activity
        final String title = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent act = new Intent(M15.this ,DetailActCls.class);
                act.putExtra("titulo", title);
                act.putExtra("desc", description);
                act.putExtra("gif", gif);
                act.putExtra("video", video);
                startActivity(act);
            }
        });

        //Show Image equipment
        ImageView ejer15 =(ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        //Call audio ON or OFF
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, so duration is always 45 here and the first timer
        // runs 45000 ms.
        String durationVar = "45";
        duration = Integer.parseInt(durationVar);



        //Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check all the subscribe values of the package
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides here. When it is true, the banner is hidden and the
            // nested checks can only hide it again; when it is false, the banner loads whatever
            // the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume builds a fresh timer starting at timeRemaining, and cancels the old one
                // first so two timers never write to the same views.
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false, or the new timer's first tick would cancel it.
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 45, 22500 ms left gives 22500 / 450 = 50 on
                            // the bar and 22 in the text; a full 45000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //capturamos el tiempo restante antes de cerrar
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // The spoken continue prompt plays after the timer starts, and only when voice is
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    String openMessage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(openMessage);
                }
            }
        });

        //timer
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String openMessage = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(openMessage);
                }
                // The timer is not canceled directly; its next tick sees isPaused and cancels it,
                // leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel itself at its next tick, after
                // this activity has finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String openMessage = getResources().getString(R.string.pausa);
                    String command = ejercicioName;
                    ttsManager.initQueue(openMessage + command);
                }
                // Opens P15 with no transition animation and finishes this instance.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // The forward arrow is hidden on this screen.
        right.setVisibility(View.GONE);

        //Close activity
        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Aviso al cerrar rutina --> ventana atras
                new DialogCerrarRutina(M15.this);
                // Dismissing the dialog later does not restart the timer; only the resume icon
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share this app
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise the same way the other controls do.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //-----------------------------------------------------
        //Progress bar time Vermindernd
        progressBar =(ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls toward 0.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);
        // Created after the listeners are attached; they only reach ttsManager on a click, which
        // cannot arrive before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer product 45 * 1000 = 45000, widened to long.
        long millisUntilFinished = duration * 1000;
        // progressBar, textView and ttsManager are set above because onTick and onFinish write to
        // them once this timer starts.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //capturamos el tiempo restante antes de cerrar
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();



        //-----------------------------------------------------------
        //Banner intersticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

       // Load ads into Interstitial Ads
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloading after each close keeps a fresh ad ready for the next exit.
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // First interstitial load; later loads come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //Aviso al cerrar rutina --> ventana atras
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        // Back press never leaves directly; it pauses and asks through the confirmation dialog.
        isPaused = true;
    }

    /**
     * Building an instance shows the exit confirmation; the object itself is not kept anywhere.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press or a touch outside dismisses it with the same effect as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            //Salir de la actividad
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it with the same
                    // affinity, then C4N2E5 is started as a fresh screen.
                    finishAffinity();
                    Intent intent1 = new Intent(getApplicationContext(), C4N2E5.class);
                    startActivity(intent1);
                    // The interstitial is shown only when the monthly flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        //Show full screen ad
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled, so any tick still arriving cancels it instead
                    // of updating views.
                    isCanceled = true;
                }
            });

            // if button is clicked, close the custom dialog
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
     * Called from either timer's onFinish. It zeroes the bar, shows the end text and stops the
     * GIF, then plays the whistle and speaks the end message if their preferences allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String openMessage = getResources().getString(R.string.end);
            ttsManager.initQueue(openMessage);
        }
    }

    // Banner
    private void setUpBottomBanner() {
        // Builds a request tagged with DEVICE_ID and loads it into the banner; both listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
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
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        // Only the banner follows the lifecycle here; isPaused is not set, so the countdown keeps
        // running while the activity is paused.
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current countdown so no later tick updates this destroyed screen.
        countDownTimer.cancel();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    /**
     * Used for the first load in onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
