/*
 * Runs one timed exercise screen. It shows a looping GIF from the assets, counts down 35 seconds
 * on a label and a progress bar, and then opens a pause screen and finishes itself. The previous
 * and next buttons take the same exit early. The fields isPaused, isCanceled and timeRemaining are
 * shared by every timer callback and button. A tick cancels its own timer once either flag is set,
 * and the continue button builds a fresh timer from the last saved remaining time. onStop pauses a
 * running countdown and sets resumeOnStart, and onStart then resumes it by clicking the continue
 * button in code. Spoken cues are gated by the "voz" preference and the whistle by "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity  {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private preference file holding the subscription flags, opened with mode 0
     * (Context.MODE_PRIVATE); it is separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so by default the banner ad is set up.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread; its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula in both onTick methods divides by duration
     * * 10, so the two must stay in step.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait, so the activity is not recreated on rotation and the timer state
        // survives turning the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";
        // Name of the exercise that follows; it is appended to the spoken cue when moving forward
        // by button or by the timer ending.
        ejercicioNext = getResources().getString(R.string.man_m6_13);


        ImageView ejer1 = (ImageView) findViewById(R.id.image);
        ejer1.setImageResource(R.drawable.clases_b_09);

        TextView ejer2 = (TextView) findViewById(R.id.titulo);
        ejer2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info click listener below and sent as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


            ImageView ejer3 = (ImageView) findViewById(R.id.ejer12);
            ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself at its next tick; the
                // countdown stays stopped until the continue button is pressed.
                isPaused = true;
                Intent in = new Intent(MainActivity12.this, DetailActCls.class);
                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);
            }
        });

        // Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both true
        // when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);
        // 35 seconds, so the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt ("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the info dialog is shown, so time does not run
                // while it is open.
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity12.this);

            }
        });


        // Cargamos un Banner ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // load del Adview
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // A true monthly subscription flag hides the banner, and no ad request is made in that
            // case.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }}} else {
            //load del Adview
            setUpBottomBanner();
        }






        //Boton Continuar al inicio
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining and restarts the GIF; the same handler is
        // invoked from onStart after an interrupted run.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The previous timer is cancelled first so two timers never tick and update
                    // the views together.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    @Override
                    public void onTick(long l) {

                        // Pause and cancel only take effect here, on the next tick after a flag is
                        // set, because no other code stops this timer.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));

                            // Maps remaining time to a percentage of the full duration; with
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saving the tick value lets a later continue resume where this tick
                            // left off.
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created at the end of onCreate, and click handlers only run after
                // onCreate returns, so it is set here.
                if (sharedPref.getBoolean("voz", true)) {

                    String utteranceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceText);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceText);
                }
                // Only the flag is set; the timer stops at its next tick and timeRemaining keeps
                // the last shown value.
                isPaused = true;
            }
        });


        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the running timer cancels itself and onStop does not mark
                // a resume for this finishing screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.pausa);
                    String ejName = ejercicioName;
                    ttsManager.initQueue(utteranceText + ejName);
                }

                Intent in = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(in);
                // Passing 0, 0 suppresses the transition animation between exercise and pause
                // screens.
                overridePendingTransition(0, 0);
                // The screen is finished so the back stack does not keep the exercise screen.
                finish();
            }
        });

        ImageView proximo = (ImageView) findViewById(R.id.right);
        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same exit as a finished countdown, minus the whistle: announce the next
                // exercise, open Pause_13 and finish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioNext;
                    ttsManager.initQueue(utteranceText + ejNext);
                }

                Intent in = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //Boton de cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                // Pausing after the dialog is created still stops the timer at its next tick while
                // the dialog is open.
                isPaused = true;

            }
        });

        //Boton de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses before the share chooser opens and only continues when the
                // user presses continue.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the decreasing progress drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The text-to-speech helper is set up before the first timer starts, so later cues can use
        // it.
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long l) {

                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));

                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler builds a new timer from timeRemaining and speaks the
            // resume cue when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused stays paused after the screen comes back into
        // view.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, because the flag alone would only stop it at the
            // next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of a completed countdown: reset the bar, whistle and speak if enabled, then move
     * on to Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String utteranceText = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            ttsManager.initQueue(utteranceText + ejNext);
        }

        Intent in = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();
    }


    //Dialogo del Boton de cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background lets the dialog layout draw its own shape without the
            // default window frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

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
                    // Marking the run canceled before leaving keeps the timer from ticking further
                    // and keeps onStop from setting resumeOnStart.
                    isCanceled = true;

                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno16.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the continue
            // button is pressed.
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
     * Builds an ad request that includes the DEVICE_ID test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // LoadAdRequest - bottom banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override public void onAdClosed(){}
            @Override public void onAdLoaded(){}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle calls are forwarded even when it is hidden and no ad was
        // requested.
        if(mBottomBanner != null ) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null ) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mBottomBanner != null  ) mBottomBanner.destroy();
    }
}
