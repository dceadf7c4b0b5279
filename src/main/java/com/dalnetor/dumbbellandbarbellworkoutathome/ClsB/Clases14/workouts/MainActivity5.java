/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title, an animated GIF
 * from the assets and a 35-second countdown with a number readout and a progress bar. Pause, info,
 * share, close and back actions stop the GIF and set isPaused instead of cancelling the timer
 * themselves; each timer tick cancels its own timer when it sees isPaused or isCanceled. The
 * continue button then builds a fresh CountDownTimer from the saved timeRemaining. When the
 * countdown ends or the right arrow is tapped, control passes to Pause_6, while the left arrow
 * goes to Pause_5, and each of these paths finishes this activity. Spoken cues and a whistle
 * follow the "voz" and "pito" default preferences, and subscription flags in a separate private
 * preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The listeners and lifecycle callbacks share the countdown state through fields. isPaused and
 * isCanceled gate each tick, timeRemaining carries the last ticked value into a resumed timer, and
 * resumeOnStart marks a timer that onStop interrupted.
 */
public class MainActivity5 extends AppCompatActivity {

    // ------------------------------------------------ VARIABLES SUBSCRIPCION GOOLE PLAY ------------------------------------------------
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used, so the file does not
        // depend on this activity instance.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a device with no stored purchase counts
     * as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String accesKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(accesKey, false);
    }

    /**
     * commit() writes the change to disk synchronously on the calling thread and returns only
     * after that.
     */
    public void saveSubscribeItemValueToPref(String accesKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(accesKey, value);
        editor.commit();
    }
    // ------------------------------------------------ FIN VARIABLES SUBSCRIPCION GOOLE PLAY ------------------------------------------------

    // ------------------------------------------------ BANNER ------------------------------------------------
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Created in onCreate and loaded again after each close. It is shown from the close dialog's
     * exit button when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Bound in onCreate. It is loaded when the monthly flag is false and hidden otherwise.
     */
    private AdView mBottomBanner;
    // ------------------------------------------------ FIN BANNER ------------------------------------------------

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share, close and back actions. The running timer cancels itself on
     * its next 100 ms tick while this is true, so the readout freezes at the last shown value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit button. Like isPaused, it makes
     * the next tick cancel the timer, and it stops onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled. It starts at 0 and seeds the
     * timer that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running. onStart then resumes once and clears
     * the flag.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor that turns milliseconds left into
     * progress-bar units.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ******  DETALLE DE EJERCICIO ******
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        // The right arrow and the end of the countdown announce this name before opening Pause_6.
        // Here it holds the same string as the title.
        ejercicioNext = getResources().getString(R.string.man_m2_1);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        String ejTitulo = ejercicioName;
        titulo.setText(ejTitulo);

        // ******  ANIMACION DE EJERCICIO ******
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from the app assets and given to the view as raw
            // bytes before the animation starts.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies, so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // ******  ICONO/IMAGEN DE HERRAMIENTA ******
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // ------------------------------------------------ BOTON "INFO" ---------------------------------------------------------------
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with title, description, GIF asset name and video id as
        // extras. The flag set here stops the timer on its next tick, and only the continue button
        // starts it again.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoEjer = new Intent(MainActivity5.this, DetailActCls.class);
                infoEjer.putExtra("titulo", titu);
                infoEjer.putExtra("desc", des);
                infoEjer.putExtra("gif", g);
                infoEjer.putExtra("video", v);
                startActivity(infoEjer);
            }
        });
        // ------------------------------------------------ FIN BOTON "INFO" ---------------------------------------------------------------
        
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Seconds, so 35 here gives a 35 000 ms countdown below.
        String longDesInSec = "35"; //duración clase en min x 60 s
        duration = Integer.parseInt(longDesInSec);

        // ------------------------------------------------ BOTON INFORMACION ------------------------------------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and stops the GIF before building the class info dialog.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase14 cuadroDialogo = new DialogInfoClase14(MainActivity5.this);
            }
        });
        // ------------------------------------------------ FIN BOTON INFORMACION ------------------------------------------------

        // ------------------------------------------------ BANNER ------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides: when it is true the banner is hidden, and the nested
        // checks only hide it again. When it is false, a banner ad is requested.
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
        // ------------------------------------------------ FIN BANNER ------------------------------------------------

        // ------------------------------------------------ CONTINUAR ------------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a pause and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any live timer is cancelled first, then resuming starts a new one from the
                // saved remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // With timeRemaining at 12 400 ms, the new timer counts down from 12 400 in 100 ms
                // steps. Its tick and finish logic matches the first timer's, so the readout and
                // bar continue from where they stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration × 10 = 350. At 35 000 ms left the progress
                            // is 100, at 17 500 ms it is 50, and near the end it falls to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here. timeRemaining keeps the value from the
                            // previous tick for the next resume.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so the resume phrase is spoken unless the
                // user turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });
        // ------------------------------------------------ FIN CONTINUAR ------------------------------------------------

        // ------------------------------------------------ PAUSA ------------------------------------------------
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the pause before setting the flag. The timer itself stops on its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });
        // ------------------------------------------------ FIN PAUSA ------------------------------------------------

        // ------------------------------------------------ BOTON IZQUIERDO ------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick that still arrives cancel the timer, so it
                // cannot reach onFinish and open Pause_6 after leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombreEj = ejercicioName;
                    ttsManager.initQueue(texto + nombreEj);
                }
                // Goes to Pause_5 with no transition animation. finish() drops this screen from
                // the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // ------------------------------------------------ FIN BOTON IZQUIERDO ------------------------------------------------

        // ------------------------------------------------ BOTON DERECHO ------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left arrow, but it announces the next exercise name and
                // goes to Pause_6, the same target as a finished countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombreEj = ejercicioNext;
                    ttsManager.initQueue(texto + nombreEj);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // ------------------------------------------------ FIN BOTON DERECHO ------------------------------------------------

        // ------------------------------------------------ CLOSE ------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses. Only its exit button leaves the screen; the
                // other buttons only dismiss it, so the countdown stays paused until continue is
                // pressed.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // ------------------------------------------------ FIN CLOSE ------------------------------------------------

        // ------------------------------------------------ SHARE ------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store listing address as plain text through the system share chooser,
                // so any app that takes text can receive it.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // ------------------------------------------------ FIN SHARE ------------------------------------------------

        // barra de progreso -------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Texto a viva voz -------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        int progressBarDuration = duration * 1000;
        // First run of the countdown: 35 × 1000 = 35 000 ms with a tick every 100 ms. Its logic is
        // the same as the timer that the continue button builds.
        countDownTimer = new CountDownTimer(progressBarDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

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

        // ------------------------------------------------ INTERSTITIAL ------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // ------------------------------------------------ FIN INTERSTITIAL ------------------------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it also rebuilds the timer
            // from timeRemaining and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A countdown the user had
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of leaving the screen.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly, because the last tick can leave a small positive value.
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, so the whistle plays unless the user turned it
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String nombreEj = ejercicioNext;
            ttsManager.initQueue(texto + nombreEj);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // ------------------------------------------------ CUADRO DE DIALOGO ------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; the object itself is not kept. The close
         * icon and the continue button only dismiss it, and the exit button leaves the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or a touch outside it, with the
            // same effect as its close icon.
            dialog.setCancelable(true);
            // The window background is transparent, so the dialog layout's own background shape is
            // the only one drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Listeners -------------------------------------------
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class screen first. Then the interstitial is shown only when the
                    // monthly flag is false; the nested reads do not change the outcome.
                    Intent activityClaseB_14 = new Intent(getApplicationContext(), ClaseB_14Activity.class);
                    startActivity(activityClaseB_14);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as cancelled before finish(), so no late tick can run
                    // onFinish and open Pause_6.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    // ------------------------------------------------ FIN CUADRO DE DIALOGO ------------------------------------------------

    // ------------------------------------------------ BANNER ------------------------------------------------
    private void setUpBottomBanner() {
        // Builds an ad request that registers the DEVICE_ID constant as a test device and loads it
        // into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // Passes resume, pause and destroy on to the banner, so it can pause and restart its work
        // along with the activity.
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
    // ------------------------------------------------ FIN BANNER ------------------------------------------------

    // ------------------------------------------------ INTERSTITIAL ------------------------------------------------
    private void requestNewInterstitial(){
        // Requests a new interstitial ad with the same test device registration as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    // ------------------------------------------------ FIN INTERSTITIAL ------------------------------------------------
}
