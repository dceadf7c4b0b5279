/*
 * Runs one timed exercise screen of a workout routine: it shows a looping GIF read from the app
 * assets, a seconds counter and a progress bar that drain over 35 seconds, and it can speak cues
 * through TTSManager and play a whistle when time is up. The countdown is a CountDownTimer that
 * ticks every 100 ms and is stopped by setting the shared isPaused or isCanceled flags, which the
 * next tick checks before cancelling itself. Resuming builds a new timer from the saved
 * timeRemaining, either from the Continue button or from onStart after the screen was hidden
 * mid-count. Leaving goes to Pause_3 (left button) or Pause_4 (right button or countdown end), or
 * back to Clase4ActivityNivel_1 through the close dialog. Ads are hidden or loaded depending on
 * subscription flags kept in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    //Publicidad
    private InterstitialAd mInterstitialAd;
    //BottomBanner
    private AdView mBottomBanner;
    /**
     * Registered as a test device in both the banner request and the interstitial request built
     * below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets the first timer's total and the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    /**
     * Both flags are read on every tick: when either is true, the running timer cancels itself at
     * its next tick, so setting a flag is how every handler here stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished recorded while running, so Continue can restart from
     * where the count stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes the countdown after the
     * screen comes back.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //metodo preferencia
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //metodo editor de preferencia
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strSKU) {
        return getPreferenceObject().getBoolean(strSKU, false);
    }

    public void saveSubscribeItemValueToPref(String strSKU, boolean value) {
        // commit writes the value to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(strSKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The name, description, GIF asset, video id and next-exercise text are fixed here and
        // reused by the info screen and the spoken cues.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before being handed to the view; if it
            // cannot be read, the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ejercicio = ejercicioName;
        final String desc_ejercicio = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer_3 = (ImageView) findViewById(R.id.ejer3);
        ejer_3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ejercicio = (LinearLayout) findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen also means onStop will not set
                // resumeOnStart, so the count stays paused on return until Continue is pressed.
                isPaused = true;
                Intent iinfo = new Intent(MainActivity3.this, DetailActCls.class);
                iinfo.putExtra("titulo", titulo_ejercicio);
                iinfo.putExtra("desc", desc_ejercicio);
                iinfo.putExtra("gif", gif);
                iinfo.putExtra("video", video);
                startActivity(iinfo);
            }
        });
        // Default preferences supply the "voz" (voice) and "pito" (whistle) switches, both treated
        // as on when unset; the exercise length set below is 35 seconds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duracion del ejercicio en segundos
        duration = Integer.parseInt("35");

        // Boton de info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Like the info panel, this pauses without any automatic resume afterwards.
                isPaused = true;
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(MainActivity3.this);
            }
        });

        //BottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Quitar Publicidad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides the branch: if it is true the banner is hidden,
            // otherwise an ad is requested.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Boton Continuar
        ImageView buttonGo = (ImageView) findViewById(R.id.continuar);
        // Continue restarts the animation, clears both flags and replaces the timer with a fresh
        // one counting down from timeRemaining.
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millis = MainActivity3.this.timeRemaining;
                // The old timer is cancelled first so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100 and
                            // 17500 ms gives 50: the progress is the percentage of time left.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Reaching this branch ends the timer; timeRemaining keeps the value
                            // from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }
            }
        });

        // Boton de pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
                // Only the flag is set here; the timer stops itself within one 100 ms tick.
                isPaused = true;
            }
        });

        //Boton izquierdo
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a tick arriving before finish() cannot update the views or
                // trigger onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String actual = ejercicioName;
                    // The spoken cue joins the pause text with the current exercise name.
                    ttsManager.initQueue(next + actual);
                }
                Intent pause2 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(pause2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Derecho-Siguiente
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(next + siguiente);
                }
                // Goes to Pause_4, the same screen the countdown reaches when it ends.
                Intent pause2 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pause2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog builds and shows it; the count stays paused even if the
                // user chooses to continue.
                DialogCerrarRutina pantalla = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, since both the buttons and onCountdownFinish
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms, counted down in 100 ms ticks.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Interstitial para salir de la rutina
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reload the interstitial once it has been closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close so the next exit has one ready.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user leaves through the close dialog.
        requestNewInterstitial();

    }//Fin de OnCreate

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler so the resumed timer is built the same way as a manual
            // resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for resume; a count the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick will run while the screen is hidden to let the
            // flag stop it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog instead.
        DialogCerrarRutina pantalla = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or outside touch, like the close and continue buttons, only
            // closes the dialog and leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the routine's list screen before finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        // Shown only when the monthly flag is false; its listener then loads the
                        // next ad.
                        mInterstitialAd.show();
                    }
                    // Makes sure no pending tick runs after the activity finishes.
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
     * Called when a timer runs out: clears the bar, plays the whistle and speaks the next exercise
     * if enabled, then replaces this screen with Pause_4 without an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true))
        {
            String next = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(next+siguiente);
        }
        Intent pause2 = new Intent(this, Pause_4.class);
        startActivity(pause2);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that marks DEVICE_ID as a test device; the listener
     * callbacks are empty.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and releases along
        // with the screen.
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
     * Builds the same test-device request as the banner and loads it into the interstitial; called
     * once at startup and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
