/*
 * Runs one timed exercise step of a workout. It shows a looping GIF from assets, counts down 35
 * seconds with a text readout and a progress bar, then moves on to the next pause screen. Play,
 * pause, previous, next, close, info and share controls all work by setting the shared
 * isPaused/isCanceled flags, which the running timer checks on every tick; resuming builds a fresh
 * timer from timeRemaining. Spoken cues and a whistle follow two toggles in the default
 * preferences, while a separate preference file of subscription flags decides whether the ad
 * banner is loaded or hidden. onStop and onStart pause and restart a running countdown while the
 * activity is off-screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    //SharedPreferences para informacion del usuario
    public static final String PREF_FILE= "MyPrfDB";

    // SharedPreferences para controlar el pito y la voz
    private SharedPreferences sharedPref;

    //Controller TextToSpeech
    private TTSManager ttsManager = null;

    /**
     * Read by the timer's onTick: if either is true, the next tick cancels the timer instead of
     * updating the display. Setting these flags is how every control stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while active. The continue button starts its
     * new timer from this value, so it only advances while the countdown is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it. A
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; it also sets the divisor for the progress bar.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Name, description, GIF asset name and video id are passed to the detail screen;
     * ejercicioNext is the text spoken when moving on.
     */
    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;

    //BANNER
    private AdView mBottomBanner;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Subscription flags live in their own private preference file, separate from the default
     * preferences that hold the sound toggles.
     */
    private SharedPreferences getPreferenceObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key)
    {
        // Missing keys read as false, so a user with no stored flag is treated as unsubscribed and
        // sees the banner.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value)
    {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so rotating the device does not trigger an orientation change for
        // this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";

        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] bytes = null;
        try {
            // The whole GIF is read from assets into a byte array before being handed to the view.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo01= ejercicioName;
        final String desc01= ejercicioDesc;
        final String gif01= ejercicioGif;
        final String video01= ejercicioVideo;

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses both the GIF and the countdown. Because
                // isPaused is already true when onStop runs, resumeOnStart stays false and the
                // timer is not restarted on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo",titulo01);
                intent.putExtra("desc",desc01);
                intent.putExtra("gif",gif01);
                intent.putExtra("video",video01);
                MainActivity10.this.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity10.this);

        // 35 seconds; the first timer runs 35 × 1000 = 35000 ms with a tick every 100 ms.
        String lista_duration = "35";
        duration=Integer.parseInt(lista_duration);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after this; only the continue button clears isPaused.
                isPaused = true;
                DialogInfoClase9Entreno3 dialog = new DialogInfoClase9Entreno3(MainActivity10.this);
            }
        });
        // Init Banner admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        // Comenzar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so two timers never tick against the same
                // fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining rather than duration, so the count continues from the
                // last active tick. For example, 20400 ms left shows 20 and progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText("" + millisUntilFinished / 1000);

                            // Share of time left on a 0–100 scale: millisUntilFinished / (duration
                            // × 10). For 35 seconds the divisor is 350, so 35000 ms gives 100 and
                            // 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer calls cancel on its next tick instead of
                            // updating, so a pause takes effect within about one 100 ms interval.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues are on unless the "voz" preference has been stored as false.
                if(sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Pause only sets the flag; the running timer notices it on its next tick and
                // cancels itself, keeping timeRemaining for a later continue.
                isPaused = true;
            }
        });

        // Anterior Ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused so that any tick still arriving from the
                // old timer cancels it before the activity finishes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {//Verificar si la voz está activa
                    String pausa01 = getResources().getString(R.string.pausa);
                    String ejercicioName01 = ejercicioName;

                    // The spoken text is the pause phrase followed directly by the exercise name,
                    // with no separator added.
                    String pausa = pausa01;
                    pausa += ejercicioName01;

                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // A zero transition makes the switch to the pause screen instant. finish removes
                // this screen, so back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente Ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {//Verificar si la voz está activa
                    String pausa01 = getResources().getString(R.string.pausa);
                    String ejercicioNext01 = ejercicioNext;

                    String pausa = pausa01;
                    pausa += ejercicioNext01;

                    ttsManager.initQueue(pausa);
                }
                // The next button leads to the same pause screen as the natural end of the
                // countdown.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar Ventana
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here keeps the countdown frozen while the close dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // copartir texto
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // init TTS
        ttsManager = new TTSManager();
        // TTS is set up before any listener that uses it can run, since onCreate completes before
        // clicks are delivered.
        ttsManager.init(this);

        // setup CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);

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

        // progressBar and textView are assigned above, so the first tick can use them.
        countDownTimer.start();

    }
    /**
     * GIF play and stop triggered by home button
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // performClick reuses the continue handler: it restarts the GIF, clears both flags and
        // builds a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. It is paused and cancelled so it does not
        // keep counting or finish while the activity is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows a dialog whose three buttons either dismiss it or exit the
     * workout.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // poner en verdadero cuando desaparece - canceled
                    isCanceled = true;
                    // Exits to the workout's overview screen and finishes this one, abandoning the
                    // countdown.
                    Intent intent = new Intent(getApplicationContext(),Clase9ActivityEntreno3.class);
                    startActivity(intent);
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
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle and spoken cue if
     * enabled, then moves to Pause_11 exactly like the next button.
     */
    private void onCountdownFinish() {
        // reset progress
        progressBar.setProgress(0);

        // getting preference
        if(sharedPref.getBoolean("pito",true)) {
            // play sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            // play voice
            String pausa01 = getResources().getString(R.string.pausa);
            String ejercicioNext01 = ejercicioNext;

            String pausa = pausa01;
            pausa += ejercicioNext01;

            ttsManager.initQueue(pausa);
        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only for users without a subscription flag. It loads a banner request that registers
     * DEVICE_ID as a test device; the listener callbacks do nothing.
     */
    private void setUpBottomBanner ()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {}

            @Override
            public void onAdClosed() {}
        });
    }

    //Banner Lifecycle
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it pauses and resumes with the screen
        // and is released in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    //Banner Lifecycle
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    //Banner Lifecycle
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
