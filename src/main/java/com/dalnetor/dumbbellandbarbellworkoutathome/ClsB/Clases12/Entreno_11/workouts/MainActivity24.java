/*
 * Runs one timed exercise screen: it shows a title, a GIF animation read from the app assets, and
 * a 35-second countdown that starts as soon as the screen is created. The start and pause buttons
 * share the isPaused, isCanceled and timeRemaining fields with the timer callbacks, so pausing
 * makes the running timer cancel itself on its next tick, and starting builds a new timer from the
 * last recorded remaining time. Voice prompts and a whistle follow the "voz" and "pito" default
 * preferences. Banner and interstitial ads follow a subscription flag kept in a private
 * preferences file. Leaving goes either to a pause screen or, through a confirmation dialog, back
 * to the workout list.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate; click listeners only run after onCreate
     * returns, so it is set by the time any of them speaks.
     */
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Both flags are read by every timer tick, and either one being true makes that timer cancel
     * itself.
     */
    private boolean isPaused = false; // Variable para controlar el estado de pausa
    private boolean isCanceled = false; // Variable para indicar si el contador fue cancelado
    /**
     * Written by each tick that runs while not paused, so after a pause it holds the value of the
     * last tick that ran; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer currently drives the display. The start button replaces it and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    //Interstitial
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private file holding the subscription flags. It is separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so ads are shown until a flag has been written as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sku, value);
        // commit() writes synchronously and returns whether it succeeded; that result is not
        // checked here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  bloquear orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The name, description, GIF asset name and video id set below are all passed to the
        // details screen when the info area is tapped.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = ("barra_m3_8.gif");
        ejercicioVideo = ("s9szaaMkMdY");

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback. If the asset cannot be opened, the
        // view just stays without animation and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can use them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                // Setting isPaused makes the running timer cancel itself on its next tick while
                // the details screen is open; coming back does not resume it, the user has to
                // press start.
                isPaused=true;
                Intent intent;
                intent= new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        int barre = R.drawable.ic_tool_8;
        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(barre);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
        String timeString = "35";
        // The duration in seconds is used twice: for the starting milliseconds (35 × 1000 = 35000)
        // and as the progress divisor.
        duration = Integer.parseInt(timeString);
        final ImageView but2 = (ImageView) findViewById(R.id.buttonInfoClases );
        but2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno3(MainActivity24.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden and never
        // loaded, whatever the nested checks find; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView startButton = (ImageView)findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Iniciar el temporizador con el tiempo de duración restante
                isCanceled = false;
                // Resumes from the last recorded tick: if the last tick before a pause saw 12400
                // ms, the new timer runs 12400 ms and shows 12. If no tick has run yet, this is 0.
                long remainingDuration = timeRemaining;
                // Cancels the previous timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50, 349 ms gives 0 (integer division), so the bar falls from
                            // 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here, not in the pause handler, so a pause
                            // takes effect within one tick and timeRemaining keeps the last value
                            // it recorded.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice prompt defaults to on when the "voz" preference has never been set.
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);//texto voz
                }
            }
        });
        ImageView pauseButton = (ImageView)findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cont);//texto voz
                }
                // Only the flag changes; the running timer sees it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });
        ImageView leftBtn = (ImageView) findViewById (R.id.left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops the timer. The pause screen opens with no transition
                // animation, and this activity finishes so it is not left behind it.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String next = getResources().getString(R.string.pausa);
                    String cont = ejercicioName;
                    ttsManager.initQueue(next+cont);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView ImagRi=(ImageView) findViewById(R.id.right);
        // The next-exercise arrow is hidden on this screen.
        ImagRi.setVisibility(View.GONE);// borrar el siguiente elemento/ocultar para que no aparezca

        final ImageView but1 = (ImageView) findViewById(R.id.buttonClose );
        but1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the timer paused
                // here stays paused until start is pressed again.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        final ImageView but3 = (ImageView) findViewById(R.id.buttonShare );
        but3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Inicializar ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it drains.
        progressBar.setRotation(180);
        // Inicializar TextView
        textView = (TextView) findViewById(R.id.timer);
        // Inicializar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Configurar el temporizador
        long milisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(milisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
// Iniciar el temporizador
        countDownTimer.start();
        //Interstitial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial once one is closed, so a later show() has an ad
                // ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly: it opens the exit confirmation dialog and pauses the timer.
     */
    public void onBackPressed (){
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Reached from onFinish of either timer. It sets the bar to 0, shows the end text in place of
     * the seconds, stops the GIF, and plays the whistle and the spoken end prompt when their
     * preferences allow.
     */
    private void onCountdownFinish() {
        // Lógica cuando la cuenta regresiva termina
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());//sonido pito
        }
        if(sharedPref.getBoolean("voz",true)) {
            String next = getResources().getString(R.string.end);
            ttsManager.initQueue(next);//texto voz
        }
    }
    /**
     * Every request is built with the DEVICE_ID test device added.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly subscription flag is false.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // The null checks cover lifecycle calls made before onCreate has looked up the banner
        // view.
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
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from updating views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds and shows the dialog inside its constructor, so callers just create an instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and the workout screen stays open.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mCloseChatWindow;
            Button mInstantClose;
            Button buttonContinuar;
            mCloseChatWindow = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            mInstantClose = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            mCloseChatWindow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mInstantClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens the workout list screen. The interstitial is shown only when the
                    // monthly flag is false; the nested checks below do not change what happens.
                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer as canceled before finishing, so any tick that arrives first
                    // stops it; onDestroy also cancels it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show(); //for showing the popup
        }
    }
}
