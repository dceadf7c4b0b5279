/*
 * Runs one timed exercise screen: it shows the exercise title and an animated asset, counts down
 * 30 seconds on a rotated progress bar and a seconds label, and when the count ends it may whistle
 * and speak the exercise name before opening M2. The countdown is steered by the flags isPaused
 * and isCanceled, which every tick reads; the buttons, the back key and onStop set them, and the
 * continue button builds a fresh timer from timeRemaining. onStop and onStart work as a pair
 * through resumeOnStart, so a running count stops while the screen is hidden and restarts when it
 * comes back. Ads load unless the stored monthly subscription flag is set, and the exit dialog
 * leads back to C3Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * These eight image views are looked up in onCreate only so they can be hidden on this screen.
     */
    ImageView ejer8, ejer9, ejer10,  ejer11;
    ImageView ejer12, ejer13, ejer14, ejer15;
    String ejercicio0Name, ejercicioName;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Each tick of either countdown reads both flags; when one is true the tick cancels its own
     * timer instead of updating, so setting a flag stops the count at the next 100 ms tick rather
     * than at once.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last accepted tick; the continue button restarts from this
     * value, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, and cleared again by onStart when it replays
     * the continue click.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private mode; both helpers use this named file, which is separate from the default
     * preferences that hold the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * An id that was never saved reads as false, so the user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemId){
        return  getPreferenceObject().getBoolean(SubscribeItemId,false);
    }
    /**
     * commit writes synchronously before returning, and its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItemId, boolean value){
        getPreferenceEditObject().putBoolean(SubscribeItemId,value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back to M1, while ejercicioName is the title and is
        // spoken when moving on to M2.
        ejercicio0Name = getResources().getString(R.string.est_02);
        ejercicioName = getResources().getString(R.string.est_14);
        ejercicioDesc = getResources().getString(R.string.Desc_est_14);
        ejercicioGif = "est_14.gif";
        ejercicioVideo = "xW8eKwn_tbY";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULO
        final TextView titulo = findViewById(R.id.titulo); titulo.setText(ejercicioName);

        //INICIO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before the view can animate it; on an IOException
        // the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The screen still works without the animation
        }
        //FIN GIF

        final ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image); image.setImageResource(R.drawable.est_clases_03);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is only flagged as paused; because isPaused is already true when
                // onStop runs, coming back from the detail screen does not restart it, and the
                // user must tap continue.
                gifImageView.stopAnimation();
                // Pause the Timer
                isPaused = true;

                Intent detail = new Intent(P2.this, DetailActCls.class);
                detail.putExtra("titulo",title);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no ad is requested; otherwise the
        // banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is in seconds; 30 gives milliInFuture 30,000 with a tick every 100 ms.
        duration = Integer.parseInt("30");
        final int milliInFuture = duration * 1000;
        int countDownInterval = 100;

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);

        countDownTimer = new CountDownTimer(milliInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {

                    // Whole seconds are truncated, so 29,950 ms shows 29.
                    textView.setText(String.valueOf(l / 1000));
                    // Progress is the percentage of time left: with duration 30 the divisor is
                    // 300, so 30,000 ms gives 100, 15,000 ms gives 50 and 12,000 ms gives 40.
                    int prgs = (int) (l / (duration * 10));
                    progressBar.setProgress(prgs);
                    timeRemaining = l;

                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Both sound switches default to on when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String ejer = ejercicioName;

                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from M2 does not land here.
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it; the count stays paused after the dialog
                // closes until continue is tapped.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                // Pause the Timer
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause the Timer
                isPaused = true;

                // Opens a chooser for plain-text sharing; the count remains paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Continue speaks the resume phrase if voice is on, restarts the animation, clears both
        // flags, cancels any old timer and starts a new one from timeRemaining.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){

                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still computed against the full duration, so resuming with 12,000 ms
                // left starts the bar at 40 rather than 100.
                countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            int prgs = (int) (l / (duration * 10));
                            progressBar.setProgress(prgs);
                            timeRemaining = l;

                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {

                        String ejer = ejercicioName;

                        // Same end-of-count steps as the first timer: optional whistle and spoken
                        // name, empty bar, then M2 with the stack below cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer is not cancelled here; it cancels itself at its next tick, and
                // timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();
                // Pause the Timer
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String wpause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(wpause);
                }

            }
        });

        final ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){

                // Setting both flags makes the timer cancel itself and keeps onStop from
                // scheduling a resume; finish closes only this activity, unlike the end of the
                // count.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejer = ejercicio0Name;

                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){

                // Skipping forward ends this screen the same way as the previous button but opens
                // M2 and speaks this exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejer = ejercicioName;

                    ttsManager.initQueue(ejer);
                }

                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Inicia el intersticial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // After any interstitial is closed another one is requested, so one can be ready for the
        // next exit.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        // Pide un anuncio.
        requestNewInterstitial();

    }

    @Override  protected void onStart() {
        super.onStart();
        // The animation restarts every time the screen becomes visible, even when the count is
        // paused.
        gifImageView.startAnimation();
        // Replaying the continue click rebuilds the timer from timeRemaining; this only happens
        // when onStop paused a running count.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // A count the user already paused stays paused after returning; only a running one is
        // remembered for restart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly; it pauses and asks through the exit dialog.
     */
    public void onBackPressed(){

        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        // Pause the Timer
        isPaused = true;

    }

    /**
     * All the work happens in the constructor, which builds, wires and shows the dialog; the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or an outside touch dismiss it, which, like the
            // close and continue buttons, leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);

            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss();}
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting opens C3Act, shows the interstitial when no monthly subscription is
                    // stored, sets isCanceled so no timer resumes, then closes the dialog and this
                    // screen.
                    Intent intent = new Intent(P2.this.getApplicationContext(), C3Act.class);
                    startActivity(intent);

                    // The interstitial is only shown without a monthly subscription
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    }else{

                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void requestNewInterstitial(){

        // Both ad requests here are built with the same test device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

    //Inicia el anuncio de banner.
    private void setUpBottomBanner(){

        // Crea un anuncio de banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdClosed(){

            }
            public void onAdLoaded(){

            }
        });

    }

    /**
     * The banner is resumed, paused and destroyed along with the activity's own lifecycle.
     */
    public void onResume(){
        super.onResume();

        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    public void onPause(){
        super.onPause();

        if(mBottomBanner != null){
            mBottomBanner.pause();
        }

    }

    public void onDestroy(){
        super.onDestroy();

        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

}
