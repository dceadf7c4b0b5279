/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and animated
 * GIF, counts down 45 seconds with a number and a progress bar, and moves to P14 when time runs
 * out or the right arrow is pressed, or to P13 on the left arrow. Pausing works through the
 * isPaused and isCanceled flags, which every timer tick checks; a paused timer cancels itself on
 * its next tick, and resuming builds a new timer from timeRemaining, the last value a tick stored.
 * onStop and onStart use resumeOnStart to halt the countdown while the screen is hidden and
 * restart it afterwards. Spoken cues and the finish whistle follow the "voz" and "pito" default
 * preferences, while a separate preference file holds the subscription flags that decide whether
 * ads appear.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    private TextView textView;
    /**
     * Length of the countdown in seconds; it sets the timer length (1000 * duration ms) and is
     * also the divisor that scales the remaining milliseconds to a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it exactly once after
     * the screen comes back.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Mode 0 is Context.MODE_PRIVATE; each call fetches the same named preference file again.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so a user with no saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit() writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialogo INFO:
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels
                // itself on its next tick; the user must press continue to resume.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel2Entreno5( M13.this); }
        });

        // The exercise data is set once here; ejercicioNext is the name spoken when moving on to
        // the next screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);
        //Foto fondo:
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);
        //Titulo:
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif Ejercicio:
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array for the view; an IOException is caught and
        // ignored, so the screen still opens.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        //Datos del ejercicio:
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //Imagen ejercicios:
        ImageView image = (ImageView)findViewById(R.id.ejer13);
        image.setImageResource(R.drawable.ic_tool_8);
        //Ir a info Ejercicio:
        LinearLayout btnLinear = (LinearLayout)findViewById(R.id.info);
        // Pauses the countdown the same way as the info button before opening the exercise detail
        // screen.
        btnLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(M13.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" and "pito" switches; both are read with a default of
        // true, so a missing setting turns sound on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 45, giving a 45000 ms countdown.
        duration = Integer.parseInt("45");
        //Anuncios Banner:
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and
        // when it is false setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();
        //Continuar contador:
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any existing timer so two timers never tick at once after repeated taps
                // on continue.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the saved timeRemaining with a 100 ms tick interval;
                // it mirrors the timer built at the end of onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales remaining time to 100..0: with duration 45 the divisor is
                            // 450, so 45000 ms gives 100, 22500 ms gives 50 and 449 ms gives 0.
                            int progr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progr);
                            // Stored only while running, so a pause keeps the last value shown on
                            // screen as the resume point.
                            timeRemaining = millisUntilFinished;
                        } else  {
                            // Cancela el CountDownTimer si está pausado o cancelado:
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue through TTSManager only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String Weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Weiter);
                }
            }
        });
        //Pausar contador:
        ImageView pausar = (ImageView)findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Para Voz:
                if (sharedPref.getBoolean("voz", true)) {
                    String PAUSE = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(PAUSE);
                }
                // Pausa el tiempo:
                isPaused = true;
            }
        });
        //Ir a tiempo anterior:
        ImageView atras = (ImageView)findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot call
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String PAUSE = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(PAUSE + ejercicioName);
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between exercise screens; finish()
                // keeps the previous screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Ir a tiempo siguiente:
        ImageView adelante = (ImageView)findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String PAUSE = getResources().getString(R.string.pausa);
                    // Announces the name of the next exercise before jumping ahead to P14.
                    ttsManager.initQueue(PAUSE + ejercicioNext);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Dialogo para cerrar Entrenamiento:
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses the timer and GIF while it is open.
                new DialogCerrarRutina(M13.this); gifImageView.stopAnimation(); isPaused =true;
            }
        });
        //Compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { gifImageView.stopAnimation(); isPaused =true;
                // Sends a plain-text share through the system chooser after pausing the workout.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Contador:
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite end as progress drops from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTSManager is created here, before the user can press any button that speaks through it.
        ttsManager.init(M13.this);
        // First countdown of the screen, 45000 ms with a 100 ms tick; it runs as soon as onCreate
        // finishes.
        countDownTimer = new CountDownTimer(1000*duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progr);
                    timeRemaining = millisUntilFinished;
                } else  {  this.cancel(); }
            }
            public void onFinish() { onCountdownFinish(); }
        }.start();

        //Dialogo Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial after each one is closed, so another is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Action to execute on dismiss
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial so it may be ready when the user leaves through
        // the exit dialog.
        requestNewInterstitial();
    }
    //Empezar Gif:
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts a countdown that onStop interrupted by simulating a tap on continue, which also
        // speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //Parar Gif:
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a countdown the user had already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Dialogo al darle Atras:
    @Override
    public void onBackPressed(){
        // The back key opens the exit confirmation instead of leaving the screen, and pauses the
        // workout.
        new DialogCerrarRutina(M13.this); gifImageView.stopAnimation(); isPaused =true;
    }
    /**
     * Built only for its side effect: the constructor creates the dialog, wires its buttons and
     * shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context ) {
            final Dialog dialog = new Dialog( context );
            dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // Tapping outside dismisses the dialog, which leaves the timer paused like the close
            // and continue buttons do.
            dialog.setCancelable( true );
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            dialog.setContentView( R.layout.dialog_cerrar_rutina );

            ImageView buttonCerrar = (ImageView)dialog.findViewById( R.id.buttonCerrar );
            Button buttonSalir = (Button)dialog.findViewById( R.id.buttonSalir );
            Button buttonContinuar = (Button)dialog.findViewById( R.id.buttonContinuar );

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes every activity in this task, then opens the C4N2E5 screen in their
                    // place.
                    finishAffinity();
                    startActivity( new Intent(getApplicationContext(), C4N2E5.class));
                    // As with the banner, only the monthly flag matters; without it the
                    // interstitial is shown on exit.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // do nothing
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // do nothing
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // do nothing
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so a tick cannot restart the flow after the
                    // user has left.
                    isCanceled = true;
                }
            });
            // Only dismisses the dialog; the countdown stays paused until the user taps the
            // continue button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the timer reaches zero: clears the bar, plays the whistle and speaks the next
     * exercise if those settings allow, then replaces this screen with P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String PAUSE = getResources().getString(R.string.pausa);
            ttsManager.initQueue(PAUSE + ejercicioNext);
        }
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the banner with a request that includes the test device; the empty listener callbacks
     * take no action on load or close.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a banner that was
        // never found in the layout.
        AdView adView = mBottomBanner;
        if (adView != null) {
            adView.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        AdView adView = mBottomBanner;
        if (adView != null) {
            adView.pause();
        }
    }
    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdView adView = mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Builds an ad request with the test device and loads it into the interstitial created in
     * onCreate, so it must run after that object exists.
     */
    private void requestNewInterstitial() { AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mInterstitialAd.loadAd(adRequest); }
}
