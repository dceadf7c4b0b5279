/*
 * Runs one timed exercise step. It shows the exercise title and looping GIF, counts down 25
 * seconds with a progress bar and a seconds label, then moves to P4, playing a whistle and a
 * spoken cue if the user's preferences allow. Two countdown timers share isPaused, isCanceled and
 * timeRemaining: the one started in onCreate and the one rebuilt by Continue. Pausing only sets a
 * flag that the next tick acts on, and Continue restarts from the last recorded time. onStop and
 * onStart hold and resume a running countdown, the back key and close button open a confirmation
 * dialog, and subscription flags in the MyPrfDB preferences decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.C11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C11.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and navigation; each tick checks it and cancels the timer
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, by prev, next or the dialog's exit button; like isPaused
     * it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; Continue builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that one and
     * not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; it scales both the total time and the progress divisor.
     */
    private int duration;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc , ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;

    // preference keys
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private, so only this app reads the file; subscription flags live here, apart from
     * the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); //0 -mode private
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean sValue) {
        // commit writes synchronously before returning, so a later read in this process sees the
        // new flag.
        getPreferenceEditObject().putBoolean(id, sValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_72);
        ejercicioDesc = getResources().getString(R.string.Desc_est_72);
        ejercicioGif = "est_72.gif";
        ejercicioVideo = "w6BsylXD_jA";
        ejercicioNext = getResources().getString(R.string.est_73);

        // The shared layout holds slots ejer8 to ejer15, which this step hides.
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

        ImageView imageTitulo = findViewById(R.id.image);
        imageTitulo.setImageResource(R.drawable.est_clases_12);
        TextView textoTitulo = findViewById(R.id.titulo);
        textoTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array because GifImageView plays from bytes; if
        // the asset can't be read, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageEjer3 = findViewById(R.id.ejer3);
        imageEjer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick while the detail screen is open; the user
                // resumes it with Continue.
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu );
                intent.putExtra("desc", des );
                intent.putExtra("gif", gifName );
                intent.putExtra("video", videoId );
                startActivity(intent);
            }
        });

        // Default preferences hold the user's switches: "voz" for spoken cues and "pito" for the
        // whistle, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String durationString = "25";
        // 25 seconds, giving 25,000 ms in totalTimeMillis below.
        duration = Integer.parseInt(durationString);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The three subscription ids are checked in turn; any one set hides the banner, and only
        // when none is set is an ad loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from ticking and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor is duration × 10 = 250 for 25 seconds, so 25,000 ms gives
                        // 100, 12,500 ms gives 50, and 0 gives 0; the bar falls from 100 to 0.
                        int progress = (int)(millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }}

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if(sharedPref.getBoolean( "voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this runs only on a click,
                    // after onCreate has finished.
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean( "voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The flag is set after the spoken cue, and the timer notices it on its next tick,
                // at most one 100 ms interval later.
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so a tick arriving before finish() takes effect cancels
                // instead of writing to the views.
                isCanceled = true;
                if(sharedPref.getBoolean( "voz", true)){
                    String pausa =  getResources().getString(R.string.pausa);
                    String eje = ejercicioName;
                    // The cue joins the "pausa" string with the name of the current exercise,
                    // which P3 is taken to follow.
                    ttsManager.initQueue(pausa + eje);}
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Passing 0, 0 switches screens with no animation, so the steps follow each other
                // seamlessly.
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean( "voz", true)){
                    String pausa =  getResources().getString(R.string.pausa);
                    String eje = ejercicioNext;
                    ttsManager.initQueue(pausa + eje);}
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                M3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance isn't kept.
                M3.DialogCerrarRutina d = new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // These are assigned before the first timer is created below, since every tick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it shrinks from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalTimeMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeMillis, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    cancel();
                } else {
                    // Integer division truncates, so 24,900 ms shows "24".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }}

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The listener reloads an ad each time one is closed, so a fresh one is requested after
        // every showing; the request below loads the first.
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
        // The animation restarts here; a countdown paused by onStop resumes, but one the user
        // paused still needs Continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption; one already paused or
        // cancelled keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        M3.DialogCerrarRutina d = new M3.DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        // Pausing while the dialog is open means dismissing it with close or continue leaves the
        // countdown stopped until Continue is pressed.
        isPaused = true;
    }

    /**
     * Shared by both timers' onFinish. The whistle and the spoken next-exercise cue each depend on
     * their own preference, and then P4 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String eje = ejercicioNext;
            ttsManager.initQueue(pausa + eje);}
        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A helper that builds and shows the exit dialog; closing it or choosing continue only
     * dismisses it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // The transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C11Act; this activity is finished at the end.
                    Intent i = new Intent(getApplicationContext(), C11Act.class);
                    startActivity(i);
                    // subscribers never see the interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        }else {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Setting isCanceled before finish() stops any tick that arrives while the
                    // activity closes.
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

    // Banner ads
    public  static final String DEVICE_ID="89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Assigned in onCreate; for subscribers it stays in the layout but hidden and never loaded,
     * and the lifecycle methods below still forward to it.
     */
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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
    public void onResume(){
        super.onResume();
        // The null check guards against a layout without the banner view.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

    //ADS INTERSTITIAL
    private void requestNewInterstitial() {
        // Each request builds a new AdRequest, both for the first load in onCreate and after every
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
