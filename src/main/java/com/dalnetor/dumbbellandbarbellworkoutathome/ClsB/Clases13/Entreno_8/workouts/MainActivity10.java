/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, a GIF from assets and a
 * 35-second countdown with a progress bar and optional spoken cues. Two countdowns, the first and
 * any later restart, share isPaused, isCanceled and timeRemaining. Each tick either cancels its
 * timer when a flag is set or stores the milliseconds left, so a later continue click can start a
 * new timer from that point. The arrow buttons and the end of the countdown open a pause screen
 * and finish this activity, while close and back open a confirmation dialog. A banner ad loads
 * unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Set once in onCreate. The name, description, GIF and video id go to the detail screen;
     * ejercicioName and ejercicioNext are also spoken before leaving.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Holds 35, the exercise length in seconds, and is used only as the progress divisor. It is
     * distinct from the millisecond local of the same name in onCreate.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and arrow actions. A running timer cancels itself on
     * its next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button restarts from this
     * value, so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes automatically only in
     * that case.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in this private file, while the voice and whistle settings are read
     * from the default shared preferences.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId)
    {
        // An id that was never stored reads as false, which keeps the banner visible.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value)
    {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation cannot recreate the activity and restart the countdown
        // from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo ="92NOG_GGx1Y";
        ejercicioNext = getResources().getString(R.string.man_m1_8);

        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_09);

        TextView text = (TextView) findViewById(R.id.titulo);
        text.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays blank while
        // the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Copied into final locals so the anonymous info listener can capture them.
        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;



        // con que

        ImageView EnQue = (ImageView) findViewById(R.id.ejer10);
        EnQue.setImageResource(R.drawable.ic_tool_8);

        // informacion del ejercicio
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value so continue can resume after returning.
                isPaused=true;

                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the literal to 35, the same length as the millisecond countdown built at the end
        // of onCreate.
        duration = Integer.parseInt("35");


        // informacion de classe
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;

                // show dialog
                DialogInfoClase9Entreno1 infoClases = new DialogInfoClase9Entreno1(MainActivity10.this);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // run only inside that branch, so any other combination loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { mBottomBanner.setVisibility(View.GONE); if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { mBottomBanner.setVisibility(View.GONE); if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE); } } } else { setUpBottomBanner(); }

        // btn para continuar ejercicios, pausar, salir, pasar
        // btn continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The remaining time is read before the new timer starts, because the new timer's
                // ticks overwrite timeRemaining.
                long timeRemainingCopy = timeRemaining;

                // Cancels any earlier timer so two timers cannot both update the text and progress
                // bar or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration times 10, which is 350, mapping 35000 ms to 100
                            // and 17500 ms to 50. The bar is rotated 180 degrees, so it empties in
                            // the other direction.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });

        // btn pausar
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                // The timer is not cancelled directly; its next onTick sees the flag and cancels
                // it.
                isPaused = true;
            }
        });

        // btn izquierda
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled too stops any running tick, and onStop will not mark the
                // screen for resumption once finish runs.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String message2 = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's name, then opens the
                    // previous pause screen with no transition animation.
                    ttsManager.initQueue(message + message2);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // btn derecha
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String message2 = ejercicioNext;
                    // Speaks the pause phrase with ejercicioNext, then opens the same pause screen
                    // that onCountdownFinish opens.
                    ttsManager.initQueue(message + message2);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // btn salir
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);

                // stop g
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // btn compartir
        ImageView boton_compartir = (ImageView) findViewById(R.id.buttonShare);
        boton_compartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }

        });


        // progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the fill shrinks from the opposite side as progress falls from 100 toward 0.
        progressBar.setRotation(180);

        //text de top
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached. Those listeners run only after onCreate
        // returns, so ttsManager is set before any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // timpo de inicio del ejercicio con el countdown de 35 segundos
        int duration = 1000;
        duration *= 35;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, after onCreate already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, so the timer restarts from timeRemaining and the
            // continue voice cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets marked for resumption. One already paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // show dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);

        // stop g
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Everything happens in the constructor: it builds a title-less dialog with a transparent
     * background, wires its three buttons and shows it. The close icon and continue button only
     * dismiss it, leaving the exercise paused until the continue button on the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close_dialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button vamos = (Button) dialog.findViewById(R.id.buttonContinuar);

            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the run cancelled before leaving so no tick updates the views, then
                    // opens the class screen and finishes this activity.
                    isCanceled=true;
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            vamos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish. It plays the whistle and the voice cue when those
     * settings are on (both default to true), then moves to the next pause screen and finishes.
     */
    private void onCountdownFinish() {
        // Clears the bar explicitly, since the last tick may have left it just above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Text to speech
            String message = getResources().getString(R.string.pausa);
            String message2 = ejercicioNext;
            ttsManager.initQueue(message + message2);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only from onCreate when the banner is not hidden. The listener callbacks are empty,
     * so loading or closing an ad changes nothing here.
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
        // The null check guards lifecycle calls for the banner field, which is assigned in
        // onCreate.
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
        // Releases the banner when the activity is destroyed, which covers each path that calls
        // finish.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
