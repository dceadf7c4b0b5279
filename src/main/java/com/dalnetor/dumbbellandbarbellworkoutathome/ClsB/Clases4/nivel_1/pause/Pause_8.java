/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise title, an
 * animated GIF from the app assets, a progress bar and, for users without the monthly subscription
 * flag, ads. onCreate wires every view and starts the first timer. The pause, info, share, close
 * and back actions set isPaused; the running timer sees it on its next tick and cancels itself,
 * while timeRemaining keeps the last ticked value so the continue button can build a fresh timer
 * from there. onStop and onStart use the same flags to suspend and resume the countdown when the
 * screen leaves view. When a timer finishes, or the forward arrow is tapped, control passes to
 * MainActivity8; the back arrow goes to MainActivity7.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read for the "pito" and "voz" sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device to both AdRequest builders in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //prueba

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the base of the progress divisor, so the full time
     * always maps to a progress of 100.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the pause, info, share, close, back and arrow actions; the timer cancels itself on
     * its next tick when it sees this, so setting the flag is what pauses the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, through the arrows or the exit dialog; continuar
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once to restart
     * the timer.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise texts and asset names filled in onCreate; ejercicioName is also spoken when the
     * rest ends or the forward arrow is used.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    //CONTROL DE SUSCRIPCIÓN
    private SharedPreferences getPreferenceObject() {
        // Reads through the application context, so every caller gets the same private file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }

    /**
     * Returns false for a key never stored, so a fresh install counts as not subscribed and sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //CONTROL DE SUSCRIPCIÓN

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a new 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m7_4);
        ejercicioName = getResources().getString(R.string.man_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4);
        ejercicioGif = "man_m7_4.gif";
        ejercicioVideo = "X-YRKOOHBUw";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // A missing or unreadable asset skips the GIF setup, and the rest of the screen is built
        // as usual.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clases_w1 = (ImageView) findViewById(R.id.image);
        clases_w1.setImageResource(R.drawable.clases_b_04);

        // boton informacion del ejercicio
        final String titulo = ejercicioName;
        // The anonymous listener below needs final locals, so the field values are copied here at
        // creation time.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the GIF and the countdown; on return the countdown
        // stays paused until continuar is tapped, because onStop saw isPaused already set and
        // armed no resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //CONTROL DE SUSCRIPCIÓN
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //premium
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached whenever the monthly flag is false, whatever the biyearly and yearly flags
            // hold.
            setUpBottomBanner();
        }
        //CONTROL DE SUSCRIPCIÓN

        // boton grande de pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is 60 here.
        duration = Integer.parseInt("60");//tiempo en segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction from its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // For 60 seconds this is 60000 ms; the product is computed in int and only then widened to
        // long.
        final long millisInFuture = duration * 1000; //tiempo en milisegundos

        //BOTON INFO CLASES
        ImageView infob4 = (ImageView) findViewById(R.id.buttonInfoClases);
        infob4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_8.this);
            }
        });

        // Ticks every 100 ms. At 30000 ms left the label shows 30 and the bar gets 30000 / 600 =
        // 50; at the start 60000 / 600 = 100. Integer division makes 59999 ms display as 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));//divido entre 1000 para q muestre los segundos
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //calculo el tiempo restante
                } else {
                    cancel();  //si se pauso o salio antes --> cancelo el contador
                }
            }

            @Override
            public void onFinish() {
                // Both sound options default to true when never set, so the whistle and the voice
                // play until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToShow = ejercicioName;
                    ttsManager.initQueue(textToShow);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                // Passing 0, 0 disables the enter and exit animations for this switch.
                overridePendingTransition(0, 0);
                // Started before finishAffinity, which then closes this activity and those below
                // it with the same affinity, so back from the next exercise does not return to
                // them.
                finishAffinity();
            }
        }.start();


        // boton de cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pause_8 clase4Activity = Pause_8.this;
                // Building the dialog also shows it; choosing continue in the dialog only
                // dismisses it, so the countdown stays paused until continuar is tapped.
                new DialogCerrarRutina(Pause_8.this);
                //pausa gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // boton de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausa gif
                gifImageView.stopAnimation();
                // Paused before the chooser opens, so the countdown cannot run out and jump to the
                // next exercise while the user is sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton de continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToShow = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToShow);
                }
                //gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //cronometro
                long millisInFuture = timeRemaining;
                // isPaused was just cleared, so an old timer that had not yet ticked since the
                // pause would carry on; cancelling it keeps two timers from ticking together and
                // both starting MainActivity8.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration rather than by the shorter millisInFuture makes
                            // the bar continue from its paused position instead of jumping back to
                            // full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();//cancelo el contador

                        }
                    }

                    @Override
                    public void onFinish() {
                        // This path plays the whistle and speaks the name as the "pito" and "voz"
                        // preferences say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToShow = ejercicioName;
                            ttsManager.initQueue(textToShow);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });

        //boton de pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa gif
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops on its next tick, leaving
                // timeRemaining at the value from the tick before.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToShow = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToShow);
                }
            }
        });

        // botones siguiente uno atras
        // atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the current timer cancels itself and onStop arms no resume
                // for a screen that is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToShow = ejercicio0Name;
                    ttsManager.initQueue(textToShow);
                }
                // The back arrow speaks ejercicio0Name and opens the previous exercise screen.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // hacia adelante
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToShow = ejercicioName;
                    ttsManager.initQueue(textToShow);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finishAffinity, this finishes only this activity and leaves
                // those below it in the back stack.
                finish();
            }
        });

        //interstitial ad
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

    }//oncreate

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, restarting the GIF that onStop
        // halts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue tap, so resuming takes the same path: voice prompt, GIF
            // restart and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user had paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving; the countdown stays paused whether
        // the dialog is dismissed or exit is chosen.
        new DialogCerrarRutina(Pause_8.this);
        //pausa gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Request Interstitial Ad
    private void requestNewInterstitial() {
        // Builds a new request on each call, both at creation and after every closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Used only through its constructor: creating an instance builds, wires and shows the exit
     * confirmation dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back dismisses it like the close icon,
            // with the countdown left paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the level's class screen; the interstitial is shown only when the
                    // monthly flag is false, the same rule that decides the banner in onCreate.
                    Intent intent_next = new Intent(getApplicationContext(), Clase4ActivityNivel_1.class);
                    startActivity(intent_next);
                    // set up interstitial ad
                    //CONTROL DE SUSCRIPCIÓN
                    //premium
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    //CONTROL DE SUSCRIPCIÓN
                    isCanceled = true;
                    dialog.dismiss();
                    // onStop runs after this and finds isPaused and isCanceled set, so it arms no
                    // resume for the finished screen.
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

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty, so loading
     * the banner is the only effect.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest2);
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
        // Passes the activity lifecycle on to the banner view; the banner is assigned in onCreate
        // for every user, so this also runs for the hidden banner of subscribers.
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
}
