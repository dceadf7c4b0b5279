/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 45 seconds on a text label and a progress bar. When the countdown
 * ends it plays a whistle, announces the next exercise by text-to-speech and replaces itself with
 * P13. Every button handler and both timer callbacks share the flags isPaused and isCanceled:
 * handlers only set them, and the next tick cancels the running timer, leaving the time left in
 * timeRemaining so the continue button can start a fresh timer from that point. Subscription flags
 * kept in a private preference file decide whether the bottom ad banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken before moving on to
     * P13.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the initial timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause-like action; the timer callbacks read it and cancel themselves, so
     * handlers never need to cancel the timer directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    private GifImageView gifImageView;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity and restart the
        // countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView verInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        verInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Stops the animation and marks the timer paused; the countdown halts on its next
                // tick while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno5 info_clases = new DialogInfoClases4Nivel2Entreno5(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView mImageView = (ImageView)findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_04);

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the detail click listener below.
        String finalEjercicioName = ejercicioName;
        String finalEjercicioDesc = ejercicioDesc;
        String finalEjercicioGif = ejercicioGif;
        String finalEjercicioVideo = ejercicioVideo;

        ImageView mImageView12 = (ImageView)findViewById(R.id.ejer12);
        mImageView12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen; the countdown stays stopped on return
                // until continue is pressed, because onStart only resumes when resumeOnStart is
                // set.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", finalEjercicioName);
                intent.putExtra("desc", finalEjercicioDesc);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken prompts) and "pito" (whistle) settings, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45") ;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; the nested checks run only in
        // that case and set the same visibility, so only the monthly flag decides whether
        // setUpBottomBanner runs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by building a new timer from timeRemaining; the old one is cancelled first so
        // two timers never write to the views together.
        continuar.setOnClickListener(v -> {
            gifImageView.startAnimation();

            isPaused = false;

                isCanceled = false;

                long countdownDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. Example: resuming with 30000 ms left gives progress 30000 /
                // 450 = 66 at that point.
                countDownTimer = new CountDownTimer(countdownDuration, 100) {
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

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)){
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick and keeps the last
        // timeRemaining for continue.
        pausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }

            isPaused = true;
        });

        ImageView previous = findViewById(R.id.left);
        // isCanceled also stops the timer before this activity finishes, so it cannot fire
        // onCountdownFinish and start P13 after P12 is opened.
        previous.setOnClickListener(v -> {

            isPaused = true;

            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)){
                String say = getResources().getString(R.string.pausa);
                String atras = ejercicioName;
                ttsManager.initQueue(say + atras);
            }

            Intent intent = new Intent(M12.this, P12.class);
            startActivity(intent);
            // Zero animations make the switch between exercise screens instant.
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(v -> {

            isPaused = true;

            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)){
                String say = getResources().getString(R.string.pausa);
                String siguiente = ejercicioNext;
                ttsManager.initQueue(say + siguiente);
            }

            Intent intent = new Intent(M12.this, P13.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });

        ImageView cerrar= findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina info_rut = new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share= findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text message through the system chooser, pausing the workout
                // first.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        // Created after the listeners are registered; they only use it when clicked, so it is
        // ready by then.
        ttsManager = new TTSManager();
        ttsManager.init(M12.this);

        // 45 * 1000 = 45000 ms, and at the start progress is 45000 / 450 = 100.
        long countdownDuration = duration * 1000;

            // Started last, once textView and progressBar are assigned, because every tick writes
            // to them.
            countDownTimer = new CountDownTimer(countdownDuration, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // remaining time as a percentage of the full duration
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    else {
                        cancel();
                    }
                }
                public void onFinish() {
                    onCountdownFinish();}}.start();

    }

    /**
     * Restarts the GIF each time the screen becomes visible; when a running countdown was
     * interrupted by onStop, a simulated continue click rebuilds the timer from timeRemaining.
     */
    protected  void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Pauses only a countdown that is actually running, so a timer the user paused stays paused
     * after returning.
     */
    protected  void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the workout, built and shown entirely inside its
     * constructor.
     */
    private class  DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops any running timer so it cannot finish later and start P13.
                    isCanceled = true;

                    // Closes this activity and those below it in the task, then opens C4N2E5 as
                    // the new starting point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; isPaused stays true, so the countdown stays stopped until
                    // the continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit confirmation, pausing the workout
        // meanwhile.
        DialogCerrarRutina info_rut = new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty explicitly, since the last tick may have left a small nonzero
        // value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String say = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(say + siguiente);
            }
            // Same target as the next button, so a finished countdown and a manual skip both lead
            // to P13.
            startActivity(new Intent(M12.this, P13.class));
            overridePendingTransition(0, 0);
            finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes activity lifecycle calls to the banner; the null check covers the case where the
        // view was not found in the layout.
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
