/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF from assets, then counts down 40 seconds with a progress bar and seconds label, and on
 * reaching zero opens M6 and clears the task. Shared flags isPaused and isCanceled stop a running
 * timer from inside its own onTick, and the continue button rebuilds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause and resume across visibility
 * changes. Banner and interstitial ads are shown only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.DialogInfoClases6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back; the running timer reads it on its next tick and
     * cancels itself, leaving timeRemaining at the last value shown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine, so a timer still running stops
     * instead of finishing and launching M6.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while the activity is stopped mid-countdown; onStart clears it and resumes through
     * the continue button.
     */
    private boolean resumeOnStart = false;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is the private mode, so only this app reads these flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subsItemKey){
        // A missing key reads as false, so a user with no stored flag is treated as unsubscribed
        // and sees ads.
        return getPreferenceObject().getBoolean(subsItemKey,false);
    }

    public void saveSubscribeItemValueToPref(String subsItemKey, boolean newValue) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(subsItemKey, newValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);


        // ejercicio0Name is spoken when moving back to M5; ejercicioName is spoken when moving on
        // to M6 and shown as the title.
        ejercicio0Name = getResources().getString(R.string.z63) ;
        ejercicioName = getResources().getString(R.string.z49) ;
        ejercicioDesc = getResources().getString(R.string.Desc_z49) ;
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejer11 = findViewById(R.id.ejer11);
        // Hides image slots ejer11 to ejer15, which the shared layout provides but this step does
        // not use.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened
            // the exception is swallowed and the view stays without an animation.
            byte[] decodedString = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decodedString);
            gifImageView.startAnimation();
        }
        catch(IOException ex){
        }

        ImageView datos = findViewById(R.id.ejer6);
        datos.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer6 icon red with SRC_IN, keeping the icon's shape but replacing its colors.
        datos.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image2 = findViewById(R.id.image);
        image2.setImageResource(R.drawable.clases_06);


        // Final copies let the info click listener pass the current exercise data to the detail
        // screen.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;



        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running out and jumping to M6 while the
                // detail screen is open.
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);


            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the banner: when true it is hidden, when false
        // setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else           {setUpBottomBanner();}



        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the user settings "pito" (whistle) and "voz" (voice), both
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The second argument is a 100 ms tick interval, so the label and bar update several times
        // per second.
        countDownTimer = new CountDownTimer(duration * 1000, 100){


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration times 10 maps remaining milliseconds to a 0–100 scale:
                    // with 40 seconds, 20000 ms left gives 20000 / 400 = 50, and 12345 ms shows
                    // "12" in the label above.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Cancelling from within the tick is how every pause or navigation flag
                    // actually stops this timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Plays the whistle and speaks the next exercise name before launching M6, each
                // only if its setting is on.
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(ejercicioName);}
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those below it in the task, so back
                // from M6 does not return here.
                finishAffinity();
            }
        }; countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                // The dialog shows itself from its constructor; the timer is paused so the
                // countdown waits while the user decides.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers the store link through a system chooser for any app
                // that accepts plain text.
                Intent share=new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share,"Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces resumption by voice if enabled, then clears both flags so the new
                // timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels any old timer first so two timers never tick against the same
                    // progress bar.
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining instead of the full duration, so a pause at 12345 ms
                // resumes with about 12 seconds left.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }; countDownTimer.start();
            }
        });



        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer stops at its next tick, and timeRemaining
                // keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any running timer cancels itself instead of reaching
                // onFinish after this activity is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(ejercicio0Name);}

                // Goes back to the previous step M5 without animation; finish removes only this
                // activity.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Skips ahead to M6, the same screen the countdown opens when it reaches zero.
                if (sharedPref.getBoolean("voz", true)) {ttsManager.initQueue(ejercicioName);}

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();



            }
        });



        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the info dialog for this workout after pausing the GIF and the countdown.
                new DialogInfoClases6Nivel3Entreno20(P6.this);


            }
        });



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){}
        // Requesting a new ad each time one is closed keeps an interstitial loaded for the next
        // exit.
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
        // Restarts the GIF whenever the activity becomes visible again, such as after returning
        // from the detail or share screens.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button so the new timer, voice announcement and
            // flag resets follow one path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the same confirm-close dialog as the close button instead of leaving, and
        // pauses the countdown.
        new P6.DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Built only for its side effect: the constructor creates, wires and shows the close-routine
     * dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, leaving the
            // countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    // Dismissing does not resume the timer; the user must press the continue icon.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {

                    // Clears the task, returns to the workout overview, and shows the interstitial
                    // only when the monthly flag is false.
                    finishAffinity();
                    Intent in = new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class);
                    startActivity(in);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the routine canceled so a timer still ticking stops instead of
                    // finishing and launching M6.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    // Like the close icon, this only dismisses; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }}



    private void requestNewInterstitial() {
        // Builds a request that also registers the device id as a test device, then loads the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner before attaching the listener; both listener methods are empty, so load
        // and close events change nothing.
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
        //Resuming the adds if they are not null
        if( mBottomBanner != null )
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //Pausing the adds if they are not null
        if( mBottomBanner != null )
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy the adds if they are not null
        if( mBottomBanner != null )
            mBottomBanner.destroy();

    }

}
