/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds with a text timer and a progress bar, and when the time runs out
 * it whistles, announces the next exercise and opens the following rest screen. Buttons pause the
 * run through the shared isPaused and isCanceled flags, which each timer tick checks before
 * cancelling itself. timeRemaining keeps the last ticked value, so the continue button can start a
 * fresh timer from that point. Lifecycle callbacks pause a running timer when the screen is hidden
 * and replay the continue button when it comes back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate; the listeners that use it only run on a click,
     * which comes after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop the timer at once: the next onTick, at most 100 ms later, sees it
     * and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set once the activity is leaving for another screen, so onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick. It starts at 0 and is first written by the
     * initial timer's first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when the timer was running, and cleared by onStart, which uses it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it also sets the divisor that turns milliseconds into a progress
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Subscription flags are kept in this named file, apart from the default preferences read into
     * sharedPref for the sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";   //Preferences Name
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); //<mode>:  private-only.
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); //<mode>:  private-only.
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved flag gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {    //Return boolean
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {    //Saving boolean
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name, loaded into the GIF view below and also passed to the detail screen.
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        ejercicioNext = getResources().getString(R.string.barra_m1_4);
        ImageView ImgFondo = (ImageView) findViewById(R.id.image);
        ImgFondo.setImageResource(R.drawable.clases_b_01);
        TextView tvName = (TextView) findViewById(R.id.titulo);
        tvName.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array. If the file
        // cannot be opened the view stays empty and the rest of setup, including the timer, still
        // runs.
        try {InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video = ejercicioVideo;
        ImageView tool = (ImageView)findViewById(R.id.ejer8);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first. Because isPaused is already true when onStop
        // runs, no resume is armed, and the user presses continue on return.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent iinfo = new Intent(MainActivity8.this, DetailActCls.class);
                iinfo.putExtra("titulo",title);
                iinfo.putExtra("desc",desc);
                iinfo.putExtra("gif",gif);
                iinfo.putExtra("video",video);
                startActivity(iinfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // The length comes from a fixed string, giving 35 seconds.
        duration = Integer.parseInt(time);
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity8.this);

            }
        });
        //Banner Mobil
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden; otherwise an ad request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //Operation
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            { gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        } else {
                            //  Seconds Timer
                            textView.setText("" + (millisUntilFinished / 1000));
                            // The divisor is duration*10, here 350, so 35000 ms gives 100, 17500
                            // ms gives 50, and anything under 350 ms gives 0. The value falls from
                            // 100 to 0 as time passes.
                            int percentComplete = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentComplete);
                            timeRemaining = millisUntilFinished;}
                    }
                    public void onFinish() { onCountdownFinish();}
                                     };
                countDownTimer.start();
                // The "voz" option defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                 ttsManager.initQueue(textToSpeak);    }
            }
        });

        // Pause only raises the flag. The timer's last tick has already stored timeRemaining for
        // continue to pick up.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(textToSpeak);   }
                isPaused = true;
            }
        });
        // The left arrow goes back to the previous rest screen. isCanceled keeps onStop from
        // arming a resume, and finish removes this screen from the back stack.
        ImageView izda = (ImageView) findViewById(R.id.left);
        izda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                ttsManager.initQueue(textToSpeak);    }
                Intent intent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The right arrow skips ahead to the same rest screen a finished countdown opens, but
        // without the whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                ttsManager.initQueue(textToSpeak);}
                Intent intent = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only dismisses on its own buttons or exits, so the pause set here
                // lasts until the user presses continue.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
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

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador
        long countdownTime = duration * 1000; // Convertir segundos a milisegundos
        // Initial timer of duration*1000 ms, 35000 here, with a tick every 100 ms. Its body
        // matches the continue handler's timer.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausar el temporizador
                    cancel();
                } else {
                    // Actualizar el contador y la barra de progreso
                    textView.setText("" + (millisUntilFinished / 1000));
                    int percentComplete = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentComplete);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including right after onCreate, so the GIF always animates when the
        // screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so resuming also restarts the GIF and
            // speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is handled here; a timer already paused by a button stays paused
        // and does not resume on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses while it is shown.
        new MainActivity8.DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so callers only need to create one with new.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or the back key closes the dialog like the close and
            // continue buttons; the timer stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit=(Button)dialog.findViewById(R.id.buttonSalir);
            Button cancel=(Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop does not arm a resume while the
                    // app goes back to the routine list.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));
                    dialog.dismiss();
                    finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();}
    }

    /**
     * Called from onFinish of whichever timer reaches zero. It clears the bar, plays the whistle
     * when "pito" (default true) is on, and speaks the next exercise before opening its rest
     * screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)){
            String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeak);}
        Intent intent = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * The banner is resumed, paused and destroyed in step with the activity, even when it is
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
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
