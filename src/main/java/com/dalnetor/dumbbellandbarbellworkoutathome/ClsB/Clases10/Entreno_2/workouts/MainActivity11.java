/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and animated
 * GIF with a countdown, and when the countdown ends it plays an optional whistle and voice prompt
 * and moves on to the following rest screen. The running CountDownTimer and the click handlers
 * share the isPaused and isCanceled flags: pause, info, share and exit paths set them, and the
 * timer cancels itself on its next tick. The continue button builds a fresh timer from the last
 * stored timeRemaining, and onStop and onStart use resumeOnStart to pause and later resume on
 * their own. Purchase flags in a private preference file decide whether banner and interstitial
 * ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it sizes the first timer and scales the
     * progress bar in both timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While either this flag or isCanceled is set, the next onTick of the running timer cancels it
     * instead of updating the display; isCanceled is set on the paths that leave this screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value, so it is the only record of progress across a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes those cases
     * but not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; purchase flags live in this named file, apart from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase flag is treated
     * as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously before returning, so a read right afterwards sees the new
        // value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is what the voice prompt announces when moving forward; ejercicioGif names
        // a file in the assets folder that is loaded below.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array because GifImageView plays from bytes; if
        // the asset cannot be opened the exception is ignored and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Fixed local copies handed to the detail screen as intent extras when the info area is
        // tapped.
        final String title = ejercicioName;
        final String description = ejercicioDesc;;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerInfo = (ImageView)findViewById(R.id.ejer11);
        ejerInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so onStop finds the countdown already paused
        // and leaves resumeOnStart false; on return the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken prompts) and "pito" (whistle) toggles, each
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // CAMBIAR EL SEGUNDO PARAMETRO POR LOS SEGUNDOS DE CADA EJERCICIO
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase14 dialogInfoClases = new DialogInfoClase14(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides: when it is false the banner is loaded whatever the other
        // two flags hold, and when it is true the banner is hidden.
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

        //Click para continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before a new one is built, so two timers never
                // update the same views. Example: paused with 20400 ms left, the new timer runs
                // 20400 ms and the display starts at 20.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Cuenta atrás
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percentage of the exercise still remaining: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Cuando se acabe el tiempo nos vamos a la pantalla DESCANSO
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean( "voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks are only delivered
                    // after onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(voz);
                }
            }
        });

        //Click para pausar
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean( "voz", true)) {
                    String voz;
                    voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // Pausing only sets the flag; the timer cancels itself at its next tick, within
                // about 100 ms, and timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        //Click para Cerrar Rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the user closes it or picks continue, until the
                // screen's continue button is pressed.
                DialogCerrarRutina mostrarCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Click para PREV
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so this finishing screen's timer stops at its
                // next tick instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean( "voz", true)) {
                    String voz;
                    voz = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The prompt joins the rest phrase with the current exercise name, whereas the
                    // forward paths announce ejercicioNext.
                    ttsManager.initQueue(voz + ejer);
                }
                // Backward leads to Pause_11 and forward to Pause_12; (0,0) turns off the
                // transition animation and finish removes this screen from the back stack.
                Intent intent = new Intent( MainActivity11.this,Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Click para NEXT
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean( "voz", true)) {
                    String voz;
                    voz = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(voz + ejer);
                }
                Intent intent = new Intent( MainActivity11.this,Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Click para compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Aquí empezamos a correr el temporalizador con los segundos definidos en la cuenta atrás
        ttsManager = new TTSManager();
        // Initialised before the first timer starts and before any click can queue speech.
        ttsManager.init(this);
        // 35 × 1000 = 35000 ms, counted down in 100 ms ticks.
        long durationInMillis = duration * 1000;
        // The first countdown starts as soon as the screen is created, with no press of continue.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Cuenta atrás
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

        // Created once here; the close listener requests a new ad after each showing, so the exit
        // dialog has a fresh one to show later.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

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
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so the resume happens once; going through the
        // continue listener restarts the GIF and a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; the timer is cancelled directly rather than
        // waiting for its next tick, since the screen is leaving the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from the onFinish of whichever timer is running; it always goes on to Pause_12, with
     * whistle and voice only when their settings allow.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, e.g. 380 ms left gives 380 / 350 = 1,
        // so it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean( "pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean( "voz", true)) {
            String voz;
            voz = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(voz + ejer);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Preparando el banner en la parte inferior
    private void setUpBottomBanner(){
        // Requests are built with DEVICE_ID registered as a test device; the banner's listener
        // callbacks do nothing.
        AdRequest adRequest =
                new AdRequest
                        .Builder()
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

    //Resuming anuncio cuando la aplicación va play
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity; the null checks
        // cover lifecycle calls made before onCreate has assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //Pausando anuncio cuando la aplicación va pausa
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //Destroy anuncio cuando la aplicación va stop
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Enlazando la publicidad
    private void requestNewInterstitial() {
        // Built the same way as the banner request, and called both at startup and after each
        // interstitial closes.
        AdRequest adRequest =
                new AdRequest
                        .Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely inside its
     * constructor, so callers only create it and drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like continue, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine's list screen; the interstitial is shown only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's countdown on its next tick, and this activity is
                    // then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses; the countdown stays paused until the screen's own continue button is
            // pressed.
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
