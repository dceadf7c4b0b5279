/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * assets, counts down 35 seconds with a reversed progress bar and spoken cues, and moves on to
 * Pause_2 when the time runs out or the next button is pressed. Pausing never stops the
 * CountDownTimer directly: the isPaused and isCanceled flags, shared by every button handler and
 * lifecycle method, make the running timer cancel itself on its next tick. The continue button
 * then builds a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to pause
 * and restart the countdown around the screen leaving view. Ads appear unless the stored monthlyId
 * subscription flag is true, and a custom dialog handles leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Set by every pause-like action; a running timer checks it on each 100 ms tick and cancels
     * itself, so the countdown stops within one tick of the click rather than at the click.
     */
    private boolean isPaused = false;
    /**
     * Set when the routine is being left (close icon, next, exit in the dialog); like isPaused it
     * stops the timer at its next tick, and onStop skips its auto-resume bookkeeping when either
     * flag is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, copied from the last tick that ran while not paused; the continue button
     * restarts from this value, so a pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically but
     * leaves a pause the user chose untouched.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; used both for the initial total in milliseconds and as the
     * divisor for the progress percentage.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Zwischenspeicher
    public static final String PREF_FILE = "MyPrfDB";
    //get preference instance
    private SharedPreferences getPreferenceObject() {
        // Mode 0 keeps the file private to the app; these helpers read subscription flags from
        // PREF_FILE, not from the default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //get preference Edit instance
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Get value from preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never saved reads as false, so a missing subscription flag means ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }
    //Save value to preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and restart the countdown at its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Variables Muestra
        ejercicioName = this.getResources().getString(R.string.man_m7_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        // The name spoken after the pause cue; here it is the same string resource as the title.
        ejercicioNext = this.getResources().getString(R.string.man_m7_1);

        //imagen de Muestra
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        //Get name
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory and handed to the view as bytes; if the
        // asset cannot be opened the IOException is swallowed and the view stays blank while the
        // timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {
        }

        //Enviar a DetailAct
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Para el Explain
        final ImageView ex1 = (ImageView) findViewById(R.id.ejer1);
        ex1.setImageResource(R.drawable.ic_tool_8);

        //Info
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar GifImageView
                gifImageView.stopAnimation();
                // Only the flag is set, so the timer cancels itself on its next tick; on return it
                // is not resumed, because onStop saw isPaused already true and left resumeOnStart
                // false.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" and "pito" switches, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = ("35");
        // Parsing "35" gives a 35-second exercise, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(time);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar GifImageView
                gifImageView.stopAnimation();
                isPaused = true;

                //cuadro dialogo advice
                new DialogInfoClase9Entreno12(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Quitar publicidades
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

        //Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //iniciar gifView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last recorded remaining time: paused at 20400 ms, it resumes
                // at 20.4 s with the bar at 20400 / 350 = 58.
                long tiempoRestante = timeRemaining;

                // Any earlier timer is cancelled first so two timers never tick together and race
                // on timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows 34 and the last second
                            // shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 maps the remaining time to 0–100: with 35 s the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only while running, so the value frozen at a pause is the last
                            // point actually counted.
                            timeRemaining = millisUntilFinished;

                        } else {
                            // This self-cancel is what actually stops the countdown for a pause or
                            // exit; the handlers only set flags.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // SpeechOut para el cronometro
                if(sharedPref.getBoolean("voz",true)){

                    String Contin_voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Contin_voice);

                }

            }
        });


        //Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pausar GifImageView
                gifImageView.stopAnimation();

                // SpeechOut para el cronometro
                if(sharedPref.getBoolean("voz",true)){
                    String pausa_voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa_voice);
                }
                // Flag set after queuing the spoken cue; the timer stops at its next tick.
                isPaused = true;
            }
        });


        //Cerrar rutina y detener cronometro
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cuadro dialogo advice
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);

                // Setting isCanceled as well as isPaused means onStop will not arm resumeOnStart
                // while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });




        //Siguiente
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer while Pause_2 opens; this activity is not
                // finished here, unlike in onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                // SpeechOut para el cronometro
                if(sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The pause cue and the next exercise name are joined without a separator into
                    // one utterance.
                    ttsManager.initQueue(pause + next);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


        //Cerrar
        ImageView buttonClerrar =  (ImageView) findViewById(R.id.buttonClose);
        buttonClerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //cuadro dialogo advice
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                //pausar gifView
                gifImageView.stopAnimation();
                // Only isPaused is set, so if the app goes to the background with the dialog open,
                // onStop finds the timer already paused and does not arm an auto-resume.
                isPaused = true;
            }
        });


        //Share
        ImageView buttonShare =  (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //pausar gifView
                gifImageView.stopAnimation();
                isPaused = true;

                //compartir
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text store link to the app through the system chooser.
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Initialize views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //SpeechOut para el cronometro
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown
        long tiempoTotal = duration * 1000;
        countDownTimer = new CountDownTimer(tiempoTotal, 100) {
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


        //Para el intersicial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad requested for the next show from the exit dialog;
        // the first load is requested right after this listener is set.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // resumeOnStart is cleared first, then the continue button's handler rebuilds the
            // timer from timeRemaining and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; cancel is called directly, since the flag alone
        // would wait for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        //cuadro dialogo advice
        new MainActivity1.DialogCerrarRutina(MainActivity1.this);
        //pausar gifView
        gifImageView.stopAnimation();
        // Back does not leave the screen directly; it opens the same close dialog and pauses the
        // countdown.
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Clears the bar, plays the whistle and voice cues, then replaces this screen with
        // Pause_2; finish removes this activity, so back from the pause screen does not return
        // here.
        progressBar.setProgress(0);
        // Silbato al terminar
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pause + next);
        }

        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the listed test device receive test ads rather than live ones.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // mBottomBanner is assigned in onCreate on every launch, even when hidden for subscribers,
        // so it follows the activity's resume, pause and destroy.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //boton de cerrar
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown from the constructor, so callers only create the object
         * and never keep the instance.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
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
                    // Opens the routine screen before finishing this one; an interstitial is shown
                    // only when the monthlyId flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));

                    //Quitar publicidad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps any remaining tick from updating the screen as it closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the countdown stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
