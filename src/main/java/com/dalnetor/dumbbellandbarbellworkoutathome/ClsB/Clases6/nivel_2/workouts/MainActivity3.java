/*
 * Runs one timed exercise screen of a superset. It shows the exercise GIF from assets, counts down
 * 35 seconds with a text label and a progress bar, and moves on to a pause screen when time runs
 * out or the user skips. Pausing works through shared flags: buttons, dialogs and onStop set
 * isPaused or isCanceled, the running timer cancels itself on its next tick, and Continue starts a
 * new timer from timeRemaining. Voice cues and a whistle follow settings in the default
 * preferences, while subscription flags in a separate preference file decide whether ads appear.
 * onStop and onStart together pause and resume a running countdown when the screen leaves and
 * returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Passed as the test device id to both ad requests built here, the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * In seconds; set from a fixed string in onCreate and used both for the starting length of the
     * countdown and as the divisor when computing progress.
     */
    private int duration; // Duration of wait
    /**
     * isPaused halts the countdown at its next tick but lets Continue resume it; isCanceled is set
     * when the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this named file opened with mode 0, separate from the default
     * preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Yields false for a key that was never stored, so a user with no saved purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the value synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise data for this screen; ejercicioNext names the exercise that follows and is spoken
     * when leaving toward Pause_4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Layout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //Titulo Horizontal
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        // Looked up by this name in the app's assets folder.
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        ejercicioNext = getResources().getString(R.string.barra_m9_6);

        //Imagen superior
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        //Titulo Horizontal
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory so the GIF view can decode it; on an IOException the
        // view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); //Nombre y/o ubicacion (carpeta Assets) de imagenes gif.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Info
        final String titu, desc, gif, video;
        titu = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        //Ir a Video
        ImageView imageViewVideo = findViewById(R.id.ejer3);
        imageViewVideo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout = findViewById(R.id.info);
        // Stops the GIF and sets isPaused before opening the detail screen, so the countdown halts
        // on its next tick; because isPaused is already true, onStop will not mark it for resume
        // and the user must press Continue on return.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, both read with a default of
        // true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Contador
        String duracion;
        duracion = "35";
        // Length in seconds; 35 becomes 35000 ms for the first timer below.
        duration = Integer.parseInt(duracion);

        //Info pop up
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(MainActivity3.this);
            }
        });

        //Admob AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility hinges on the monthly flag: when it is true the banner is set GONE
        // (the nested checks set the same state again), otherwise an ad request is loaded into it.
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

        //Boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining rather than the full duration; the previous timer is
        // cancelled first so two timers do not update the views at once.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long finalTime = timeRemaining;
                // Ticks every 100 ms from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finalTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop the timer directly: the flag is checked here and
                        // the timer cancels itself, so timeRemaining keeps the value of the last
                        // unpaused tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, e.g. 17500 ms shows "17".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing by duration*10 gives a percentage of the full length: with
                            // duration 35, 17500 ms / 350 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String SOUND = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SOUND);
                }

            }
        });

        //Boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String SOUND = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SOUND);
                }
                isPaused = true;
            }
        });

        //Boton Just Relax
        ImageView buttonLeft = findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop schedules no resume, then goes to Pause_3
        // announcing the current exercise; finish removes this screen from the back stack.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SOUND = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(SOUND + ejer);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView buttonSiguiente = findViewById(R.id.right);
        // Skipping takes the same route as the countdown ending, Pause_4 with the next exercise
        // announced, but without the whistle.
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SOUND = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(SOUND + ejer);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Only pauses here; the dialog's own buttons decide whether to leave, and dismissing it
        // leaves the countdown paused until Continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Offers the store listing as plain text through the system chooser; the countdown stays
        // paused afterwards.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Barra de progreso
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The click handlers above use ttsManager, but they only run after onCreate has returned,
        // by which point it has been initialised here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first run covers the full duration: 35 * 1000 = 35000 ms.
        long finalTime = duration * 1000;
        // Ticks every 100 ms over the full exercise duration
        countDownTimer = new CountDownTimer(finalTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Admob Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close so one can be loaded for the next show.
        mInterstitialAd.setAdListener(new AdListener()    {
            public void onAdClosed() {
                requestNewInterstitial(); //Here when Ad closed i again load the Ad.
            }
        });
        // First load, so an ad can be ready by the time the routine is closed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; the flag is cleared first so this
        // happens once, and performClick reuses Continue's logic, including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused by
        // the user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Alerta para cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            //Custom Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Components
            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            Button irhome = dialog.findViewById(R.id.buttonSalir);
            Button sequir = dialog.findViewById(R.id.buttonContinuar);

            //Clickers
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaves for the level screen, showing the interstitial unless the monthly flag is
            // true; isCanceled marks the exit so onStop does not schedule a resume.
            irhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            sequir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end of the countdown, called from both timers' onFinish: empties the bar, plays the
     * whistle if "pito" is on, announces the next exercise, then replaces this screen with
     * Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String SOUND = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(SOUND + ejer);
        }
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is false; loads the bottom banner with a request built on
     * the test device id.
     */
    private void setUpBottomBanner()    {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()    {
            public void onAdLoaded()    {

            }

            public void onAdClosed()    {

            }
        });

    }

    @Override
    public void onBackPressed()
    {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
     * together with the screen.
     */
    public void onResume()  {
        super.onResume();
        if (mBottomBanner != null)  {
            mBottomBanner.resume();
        }

    }

    public void onPause()   {
        super.onPause();
        if (mBottomBanner != null)  {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)  {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call; used both at startup and after every interstitial is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
