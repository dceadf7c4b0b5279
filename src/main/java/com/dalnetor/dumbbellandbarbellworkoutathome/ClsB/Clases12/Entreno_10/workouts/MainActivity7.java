/*
 * Runs one timed exercise of a workout screen. It shows a looping animation from assets and counts
 * down 35 seconds on a label and a progress bar. When the countdown ends or the right arrow is
 * pressed it moves on to the Pause_8 rest screen; the left arrow goes to Pause_7. The flags
 * isPaused and isCanceled are shared by the click handlers, the lifecycle methods and the timer
 * ticks: setting either one makes the next tick cancel the timer, and Play restarts from the last
 * ticked time. Voice prompts and the whistle follow the "voz" and "pito" preferences, and ads are
 * skipped when the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share and back actions and cleared only by Play; a running
     * timer sees it on its next tick and cancels itself.
     */
    private boolean isPaused=false;
    /**
     * Set when the screen is left for good, so ticks stop and onStop does not schedule an
     * automatic resume.
     */
    private boolean isCanceled=false;
    /**
     * Last millisUntilFinished recorded by a running tick; Play builds its new timer from this
     * value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both for the starting milliseconds and for scaling the
     * progress bar.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private preference file (mode 0), separate from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never written, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean bln) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(value, bln).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        // ejercicioNext is the name spoken when moving on to Pause_8, both from the right arrow
        // and at the end of the countdown.
        ejercicioNext=getResources().getString(R.string.man_m2_5);

        ImageView fondo=(ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);
        TextView nombre=(TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory because the view takes the animation as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the exercise runs without animation.
        }

        // Final copies let the anonymous listener below capture the values as they are at
        // creation.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView clases=(ImageView) findViewById(R.id.ejer7);
        clases.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info=(LinearLayout)findViewById(R.id.info) ;
        // Opens the detail screen with the four extras and pauses the countdown; nothing resumes
        // it on return except Play.
        info.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent detailAct = new Intent(MainActivity7.this, DetailActCls.class);
                detailAct.putExtra("titulo", titulo);
                detailAct.putExtra("desc", desc);
                detailAct.putExtra("gif", gif);
                detailAct.putExtra("video", video);
                startActivity(detailAct);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationPref = "35";
        // The duration is fixed at 35 seconds; it is not read from sharedPref.
        duration = Integer.parseInt(durationPref);

        ImageView info_fondo=(ImageView)findViewById(R.id.buttonInfoClases) ;
        info_fondo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // The constructor shows the info dialog by itself; the countdown stays paused
                // until Play is pressed.
                new DialogInfoClase9Entreno2(MainActivity7.this);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored; the nested biyearly and yearly
        // checks only set the same GONE state again. Without the monthly flag the banner is
        // loaded.
        boolean bl = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (bl){
            mBottomBanner.setVisibility(View.GONE);
            bl = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (bl){
                mBottomBanner.setVisibility(View.GONE);
                bl = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (bl){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //Botón Play
        ImageView play=(ImageView)findViewById(R.id.continuar) ;
        // Resumes the countdown: restarts the animation, clears both flags and replaces the timer
        // with a new one that runs for the remaining time.
        play.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // For example, pausing at 20,400 ms left makes the new timer run 20.4 seconds.
                long temp=timeRemaining;
                long intervalMilis=100;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never tick into the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(temp,intervalMilis){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            // Whole seconds are shown by truncation, so 34,950 ms displays as 34.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // The divisor is duration*10 = 350, so 35,000 ms gives 100, 17,500 ms
                            // gives 50 and the value falls toward 0 as time runs out.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining =millisUntilFinished;
                        }else{
                            // A tick after pause or cancel stops the timer; timeRemaining keeps
                            // the value from the last running tick.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //Voz
                if (sharedPref.getBoolean("voz",true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Botón Pausa
        ImageView pausa=(ImageView)findViewById(R.id.pausa) ;
        // Only raises the flag, so the countdown stops at the next tick, up to 100 ms later, after
        // the spoken prompt is queued.
        pausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Voz
                if (sharedPref.getBoolean("voz",true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused =true;
            }
        });

        //Botón Left
        ImageView left=(ImageView)findViewById(R.id.left) ;
        // Sets both flags so neither the pending timer nor onStop acts again, speaks the pause
        // text with this exercise's name, then replaces this screen with Pause_7 without a
        // transition animation.
        left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused =true;
                isCanceled=true;
                //Voz
                if (sharedPref.getBoolean("voz",true)){
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto1+texto2);
                }
                Intent pause = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pause);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Botón Right
        ImageView right=(ImageView)findViewById(R.id.right) ;
        // Same as the left arrow but goes to Pause_8 and speaks the next exercise; it matches
        // onCountdownFinish except that no whistle plays.
        right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused =true;
                isCanceled=true;
                //Voz
                if (sharedPref.getBoolean("voz",true)){
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto1+texto2);
                }
                Intent pause = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(pause);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Botón Cerrar
        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The close dialog pauses the countdown; staying on the screen leaves it paused
                // until Play.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        //Botón Compartir
        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and offers the store page as plain text through the system chooser.
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so the falling progress value empties it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created after the listeners are set, but those listeners only run
        // after onCreate returns, when ttsManager is no longer null.
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35,000 ms for the first countdown.
        int durationHighest = (duration*1000);

        long temp=durationHighest;
        long intervalMilis=100;
        // The first countdown starts as soon as the screen is created, with the same tick logic as
        // the Play handler.
        countDownTimer = new CountDownTimer(temp,intervalMilis){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining =millisUntilFinished;
                }else{
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // interstitial ad
        if (!mInterstitialAd.isLoaded()) {
        }
        // After an interstitial is closed, another is requested so one can be shown the next time.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // Loads the first interstitial at creation so it may be ready when the user leaves through
        // the close dialog.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached from onFinish of either timer: empties the bar, plays the whistle if "pito" allows,
     * speaks the next exercise and replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Pito
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        if (sharedPref.getBoolean("voz",true)){
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto1+texto2);
        }
        Intent pause = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(pause);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Building an instance shows the dialog at once, so callers only need to call new.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by back or by tapping outside leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving the routine opens the workout screen, shows the interstitial only when the
            // monthly flag is absent, and sets isCanceled so onStop does not schedule a resume
            // before this screen finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent entreno = new Intent(getApplicationContext(), Clase12ActivityEntreno10.class);
                    startActivity(entreno);

                    boolean bl = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (bl){
                        bl = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (bl){
                            bl = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (bl){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled=true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only closes the dialog; the countdown resumes only through Play.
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
     * Loads the bottom banner with the test device id added to the request; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // mBottomBanner is set in onCreate, and the check keeps these lifecycle forwards from
        // running on a null view.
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
     * Each call builds a new request with the same test device id; it runs at creation and after
     * every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
