package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this file, separate from the
        // default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_PREF_KEY){
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as not subscribed.
        return pref.getBoolean(SUBSCRIBE_PREF_KEY, false);
    }
    public void saveSubscribeItemValueToPref(String SUBSCRIBE_PREF_KEY,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_PREF_KEY, value);
        // commit writes synchronously, so the flag is stored before this returns.
        editor.commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName =  getResources().getString(R.string.man_m6_3);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        ImageView clasesA = findViewById(R.id.image);
        clasesA.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo); titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the exception is swallowed and the view stays
        // without a gif. The countdown still runs.
        try { byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the details pauses the timer. On return the user must press continuar to
                // resume.
                isPaused =true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration= Integer.parseInt("35");

        ImageView infoE = findViewById(R.id.buttonInfoClases);
        infoE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClase9Entreno4(MainActivity13.this) ;
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the inner checks find.
        // With no stored flag the default is false and the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long countDownInterval = 100;
                // Resuming cancels the old timer and starts a fresh one from the saved remaining
                // time.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same scale as the first timer: remaining ms divided by
                            // duration*10. For example, 10500 ms left gives 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;} else { cancel();
                        }
                    }
                    @Override
                    public void onFinish() { onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)){
                    String locale = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(locale); }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {String locale = getResources().getString(R.string.sn_pause); ttsManager.initQueue(locale);}

                isPaused = true;
            }
        });

        ImageView left_atras = findViewById(R.id.left);
        left_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { isPaused = true;
                // Both flags are set so the running timer cancels at its next tick and cannot
                // later call onCountdownFinish and open a second pause screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){String locale = getResources().getString(R.string.pausa)+ejercicioName; ttsManager.initQueue(locale);}
                Intent intent = new Intent(MainActivity13.this,Pause_13.class);
                startActivity(intent);
                // Passing zero for both animations switches straight to the pause screen.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { isPaused = true;
                // Both flags are set for the same reason as the back arrow: the timer must not
                // finish on its own after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){String locale = getResources().getString(R.string.pausa)+ejercicioNext; ttsManager.initQueue(locale);}
                Intent intent = new Intent(MainActivity13.this,Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Invertir la dirección de la progressBar
        textView = findViewById(R.id.timer);

        // This is created after the click listeners are set, which works because none of them can
        // fire before onCreate returns. Every voice prompt uses this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownInterval = 100;
        // With duration 35 this timer runs for 35000 ms and ticks every 100 ms. Each tick divides
        // the remaining time by duration*10, so the bar shows 35000/350 = 100 at the start,
        // 17500/350 = 50 halfway and 0 at the end.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer does not watch the flags itself. Pause, info, share and leave actions
                // only set a flag, and the next tick cancels the timer. So a pause takes effect
                // within about 100 ms, and the bar and text keep their last values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // progressBar progress decreases as the timer decrements.
                    int progress = (int)(millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // This is the restart point for the continuar button. It holds the value from
                    // the last running tick, so up to one interval is given back on resume.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // A new ad is requested after each close so the next show has one ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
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
        // super is not called, so Back never leaves directly. It opens the close dialog and pauses
        // the timer.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * This runs only when the full time elapses without a pause. "pito" and "voz" both default to
     * true when never set, so whistle and voice are on until the user turns them off.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext());}
        // The next exercise is announced before moving to its rest screen, Pause_14.
        if (sharedPref.getBoolean("voz", true)){String locale =  getResources().getString(R.string.pausa)+ejercicioNext;ttsManager.initQueue(locale);}
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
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

    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The window background is made transparent so only the dialog layout's own shape
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog. setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView X = dialog.findViewById(R.id.buttonCerrar);
            Button backHome = dialog.findViewById(R.id.buttonSalir);
            Button volver = dialog.findViewById(R.id.buttonContinuar);

            X.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss();
                }
            });

            backHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno11.class));
                    // The interstitial is shown only when the monthly flag is false, matching the
                    // banner rule in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }}} else {mInterstitialAd.show();}
                    // Setting this makes the running timer cancel on its next tick, so it cannot
                    // reach onCountdownFinish and open Pause_14 after the user has gone home.
                    isCanceled =true;
                    dialog.dismiss();
                    finish();
                }
            });

            volver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
