/*
 * Runs one timed exercise screen of a workout. onCreate loads the exercise text and an animated
 * GIF from assets, wires the buttons, and starts a 35-second countdown that ticks every 100 ms.
 * The timers, the buttons and the lifecycle callbacks share the isPaused and isCanceled flags and
 * timeRemaining: a running timer cancels itself on its next tick once either flag is set, and
 * resuming builds a new timer from the last stored remaining time. When the countdown ends, or the
 * user skips forward or back, the screen can whistle and speak the next step, then opens a pause
 * screen and finishes itself. A bottom ad banner is shown unless a stored subscription flag is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Created near the end of onCreate; the click handlers read this field only when pressed, so
     * it is set by then.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by pause, info, share, close and back, and cleared only by continue; while set, a
     * running timer cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through a skip or the exit dialog; together with isPaused it also keeps
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Default app preferences, read for the voice ("voz") and whistle ("pito") switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Separate preference file holding subscription flags as booleans keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item){
        // A missing key reads as false, so an unknown item counts as not subscribed.
        return getPreferenceObject().getBoolean(item,false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Exercise data is fixed here; ejercicioNext names the following exercise and is spoken
        // when moving forward.
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        ImageView clases_plano = (ImageView) findViewById(R.id.image);
        clases_plano.setImageResource(R.drawable.clases_b_16);

        final TextView txt_titulo = (TextView) findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);

        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory for the view; on an IOException nothing is shown and
        // setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException theException) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView txt_tools = (ImageView) findViewById(R.id.ejer12);
        txt_tools.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view){
                // Setting isPaused halts the countdown on its next tick; it restarts only through
                // the continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailsIntent = new Intent(MainActivity12.this, DetailActCls.class);
                detailsIntent.putExtra("titulo", titu);
                detailsIntent.putExtra("desc", des);
                detailsIntent.putExtra("gif", g);
                detailsIntent.putExtra("video", v);
                startActivity(detailsIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first countdown below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 infoClase = new DialogInfoClase16(MainActivity12.this);
            }
        });

        //Subscription Ads
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;
                // Each press starts a new timer; the old one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from the saved remaining time, so a countdown paused at 20350
                // ms restarts at 20350 and shows 20.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Once a flag is set, the timer stops itself here on its next tick, at
                        // most about 100 ms later.
                        if (!isPaused && !isCanceled){
                            // Whole seconds, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division scales remaining time to 0–100: with duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Stored only on unpaused ticks, so a pause keeps the value from
                            // before the flag was set.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues play unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    String voice = speak;
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    String voice = speak;
                    ttsManager.initQueue(voice);
                }
                // The timer is not cancelled here; it stops itself on its next tick, about 100 ms
                // later at most.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop, which runs as this activity
                // leaves, does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String voice = ejercicioName;
                    ttsManager.initQueue(speak + voice);
                }

                // Skipping back goes to Pause_12; skipping forward and a finished countdown both
                // go to Pause_13.
                Intent intent7 = new Intent(MainActivity12.this,Pause_12.class);
                startActivity(intent7);
                // No transition animation; finish removes this screen so back from the pause
                // screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.pausa);
                    String voice = ejercicioNext;
                    ttsManager.initQueue(speak + voice);
                }

                Intent intent8 = new Intent(MainActivity12.this,Pause_13.class);
                startActivity(intent8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the reference is not
                // kept.
                DialogCerrarRutina dialog8 = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run over the full duration; its tick logic matches the continue button's timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes once after a stop that interrupted a running countdown, by simulating a continue
        // press that restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user already paused or cancelled stays
        // that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Stops the timer at once instead of waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina dialog8 = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speak = getResources().getString(R.string.pausa);
            String voice = ejercicioNext;
            ttsManager.initQueue(speak + voice);
        }
        // Same destination as the forward skip, so a finished exercise moves on to the next pause
        // screen.
        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for ad loading.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() { }
        });
    }

    //This method resumes the ads when the activity is resumed
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    //This method makes ads pause when the activity is paused
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    //This method destroys the ads from activity when activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is
     * enough.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside also closes it, leaving the countdown paused.
            dialog.setCancelable(true);

            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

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
                    // isCanceled keeps onStop from scheduling a resume; the routine's main screen
                    // opens and this one finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as closing: the dialog goes away and the countdown stays paused until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
