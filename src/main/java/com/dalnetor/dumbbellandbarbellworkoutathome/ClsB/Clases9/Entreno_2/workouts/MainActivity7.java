/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, and counts down 35 seconds with a progress bar and a seconds label. When the countdown
 * ends, or the user taps next or previous, it opens a rest screen and finishes itself. Each
 * control that interrupts the exercise stops the GIF and sets isPaused or isCanceled. The running
 * timer reads those flags on its next tick and cancels itself, keeping the time left in
 * timeRemaining so the start button can rebuild a timer from there. Spoken cues, a whistle and ads
 * depend on stored preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds. It sets the first timer's length and is also the divisor that
     * turns milliseconds left into a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Both flags are read on every tick: if either is true, that tick cancels the timer instead of
     * updating the screen.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the start button builds its new
     * timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext ;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so this file is readable only by this app.
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which the banner and exit-ad logic treat as
        // "not subscribed".
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //DATOS

        ejercicioName       = getResources().getString(R.string.man_m2_5);
        ejercicioDesc       = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif        = "man_m2_5.gif";
        ejercicioVideo      = "X7u6Itq9aTI";
        ejercicioNext       = getResources().getString(R.string.man_m2_5);

        String titulo= ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

//FIN INFORMACION //---

        // FONDO CON MAIN
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        //TITULO
        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

       //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view is
        // left without an image; the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // EJERCICIOS CON TOOLBAR
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7 .setImageResource(R.drawable.ic_tool_8);

        //INFO DETALLE EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        // Sets isPaused before opening the detail screen, so the timer cancels on its next tick
        // and onStop does not schedule an automatic resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        //TEMPORIZADOR
        sharedPref =  PreferenceManager . getDefaultSharedPreferences ( this );
        String durationString =  "35" ;
        // Parses the fixed string, so duration is always 35 here.
        duration = Integer. parseInt (durationString);

        //INFO Y DIALOGO DE Cada CLase //---
        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                new DialogInfoClase9Entreno2(MainActivity7.this);
            }
        });
       // INFO Y DIALOGO DE CADA CLASE //---

        //BANNER FRENTE EN ACTIVITYS //----
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold. Otherwise a banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }
       //BANNER FRENTE EN ACTIVITYS //----

        //COMENZAR EJERCICIO
        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Resumes from the last recorded tick, so at most one 100 ms interval is
                        // lost across a pause.
                        long durationMillis = timeRemaining;

                        // Cancels any timer still held, so two timers never both call
                        // onCountdownFinish.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(durationMillis, 100) {
                            @Override

                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // With duration 35 the divisor is 350: 35000 ms gives 100,
                                    // 17500 ms gives 50 and 349 ms gives 0. The bar therefore
                                    // shows the percentage of time remaining.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // Cancelling from inside the tick is how pause and cancel
                                    // actually stop the timer; the flags alone never stop it.
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();
                        // Voice cues default to on when the "voz" key was never saved.
                        if (sharedPref.getBoolean("voz", true)) {
                            String train = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(train);
                        }
                    }
                });
        //COMENZAR EJERCICIO

        //PAUSA
        ImageView Stop = findViewById(R.id.pausa);
        // Sets only the flag; the timer stops itself on its next tick, and timeRemaining keeps
        // that last value for the start button.
        Stop.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String train = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(train);
                        }
                        isPaused = true;
                    }
                });
        //PAUSA

        //EJERCICIO ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot reach
                // onFinish and open a second rest screen after this one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa ;
                    pausa = getResources().getString(R.string.pausa);
                    String ejercicoSiguiente =  ejercicioName;
                    ttsManager.initQueue(pausa + ejercicoSiguiente);
                }

                // The previous button leads to Pause_7, while the next button and the natural end
                // both lead to Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //EJERCICIO ANTERIOR

        //EJERCICIO SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa ;
                    pausa = getResources().getString(R.string.pausa);
                    String ejercicoSiguiente =  ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicoSiguiente);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //EJERCICIO SIGUIENTE

        //CERRAR // SALIR //AL HOME
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open, and Continue or close leave it paused until start is tapped.
                new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //CERRAR // SALIR //AL HOME

        //COMPARTIR
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system share chooser with a plain-text store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //COMPARTIR

        //COMIENZO DEL TEMPORIZACION
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created before any click or tick can use it, because those
        // callbacks run only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);
        // 35 * 1000 = 35000 ms; the timer below ticks every 100 ms.
        long durationMillis = duration*1000;
        //COMIENZO DEL TEMPORIZACION

        countDownTimer = new CountDownTimer(durationMillis,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first countdown uses the same tick logic as the one built by the start
                // button, so pause and cancel behave the same for both.
                if(!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //ADMOB ANUNCIO INICIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //ADMOB ANUNCIO FIN
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen becomes visible again, and resumes a countdown onStop
        // paused. After the detail screen the countdown stays paused until start is tapped.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once. The simulated click
        // restarts the timer from timeRemaining and, if voice is on, speaks the start cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running when the screen went away is marked for
        // automatic resume; a user pause stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap dismisses it the same way as the close
            // and Continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnclose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno2.class));
                    // Subscribers with the monthly flag set skip the interstitial. Everyone else
                    // gets show() called on the ad loaded by requestNewInterstitial, right after
                    // the class list screen is started.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                ;
                            }
                        }
                    }
                    else
                    {
                        //TERMINAR
                        mInterstitialAd.show();
                    }
                    // This stops the timer; then the dialog is dismissed and this activity
                    // finished.
                    isCanceled=true;
                    // Dismissing before finish() keeps the dialog from outliving the activity
                    // window it belongs to.
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown stays paused until the start button is tapped.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back navigation: nothing closes until the user confirms in the
        // dialog.
        new MainActivity7.DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish, so it is reached only when no pause or cancel cancelled
     * the timer first.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, for example 1 at 350–699 ms, so the bar
        // is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle defaults to on when the "pito" key was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa ;
            pausa = getResources().getString(R.string.pausa);
            String ejercicoSiguiente =  ejercicioNext;
            ttsManager.initQueue(pausa + ejercicoSiguiente);
        }

        // The next rest screen is started before finish(), and overridePendingTransition(0, 0)
        // removes the switch animation.
        Intent intent = new Intent(this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //ADAPTIVE BANNER FRONTAL

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Called only when the monthly subscription flag is false; otherwise the banner stays hidden
     * and is never loaded.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The listener is set after loadAd is called; both of its callbacks are empty.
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
        // The banner is assigned in onCreate, so it is normally set here; the check only guards
        // the lifecycle forwarding to the ad view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the ad view while the activity is in the background stops its refreshes until
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used at creation and after each close, so the interstitial shown on exit is the most
     * recently loaded one.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
