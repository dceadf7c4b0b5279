/*
 * Runs one timed exercise screen in a workout routine. It plays the exercise's GIF from assets,
 * counts down 40 seconds with a text readout and a progress bar, then opens the next screen, P3.
 * Two flags, isPaused and isCanceled, are set by the buttons and lifecycle callbacks. Each timer
 * tick checks them and the timer cancels itself, so a pause takes effect within one 100 ms tick,
 * and resuming builds a new timer from timeRemaining. Spoken cues and a whistle follow settings in
 * the default preferences, while subscription flags in a separate preference file decide whether a
 * banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created only near the end of onCreate, after every listener is attached; the listeners use
     * it for the spoken cues.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds, used both for the timer's total and as the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE; this file holds subscription flags and is separate from the default
     * preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * A key that was never saved reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    /**
     * Set by every action that halts the exercise; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so onStop does not arrange a resume and any running timer stops
     * on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; it is the starting length for the timer built on
     * resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it once on return.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The info dialog pauses the countdown but does not restart it; the user resumes
                // with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(M2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        // Passed unchanged to the detail screen as the video extra.
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z63);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory; on IOException the GIF view stays empty and the
            // rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M2.this);

        // Fixed 40-second exercise, giving 40000 ms for the first timer.
        duration = Integer.parseInt("40");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Ads load only when the monthly flag is false; otherwise the banner is hidden.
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



        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and starts a new one from the last saved
                // timeRemaining. Its tick logic must match the first timer so the progress and text
                // stay the same.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tick every 100 ms. Progress is millisUntilFinished / (duration*10): with
                // duration 40 the divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399
                // gives 0. The text shows whole seconds, so 39999 shows 39.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { @SuppressLint("DefaultLocale")
                public void onTick(long millisUntilFinished) { if (isPaused || isCanceled) { cancel(); return;} textView.setText(String.valueOf(millisUntilFinished/1000));
                int timeRemainingInSeconds = (int)(millisUntilFinished / (duration*10));
                progressBar.setProgress(timeRemainingInSeconds);
                timeRemaining = millisUntilFinished;}
                    public void onFinish() { onCountdownFinish(); }
                }.start();

                // Voice cues default to on when the voz setting has never been saved.
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }});

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set; the timer stops itself on its next tick, leaving
                // timeRemaining at the last ticked value.
                isPaused = true;}
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops and onStop, which runs after finish,
                // does not mark the screen for resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(text +ejercicio);
                }

                // P2 is the previous screen; overridePendingTransition(0, 0) switches without
                // animation, and finish drops this screen from the back stack.
                Intent i = new Intent(M2.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }});


        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String text = getResources().getString(R.string.pausa);
                    final String ejercicio = ejercicioNext;
                    ttsManager.initQueue(text +ejercicio);
                }

                // Same path as the end of the countdown, but without the whistle.
                Intent i = new Intent(M2.this, P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }});


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object does not need
                // to be kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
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
                // Pauses like the other buttons, then offers a plain-text share of the store link
                // through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite side as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager= new TTSManager();
        ttsManager.init(this);

        // Int arithmetic: 40 * 1000 = 40000 ms.
        long millisInFuture = duration * 1000;

        // First timer; its tick body must match the one in the continue handler so progress and
        // text behave the same after a resume.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { @SuppressLint("DefaultLocale")
        public void onTick(long millisUntilFinished) { if (isPaused || isCanceled) { cancel(); return;} textView.setText(String.valueOf(millisUntilFinished/1000));
        int timeRemainingInSeconds = (int)(millisUntilFinished / (duration*10));
        progressBar.setProgress(timeRemainingInSeconds);
        timeRemaining = millisUntilFinished;}
            public void onFinish() { onCountdownFinish(); }
        }.start();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, so the GIF restarts whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue logic, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused, the screen stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave; it pauses and asks through the close dialog.
     */
    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {


        private DialogCerrarRutina(@NonNull final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog in any way leaves the countdown paused until continue is
            // tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);




            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, then C5N2E6 is started fresh.
                    M2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));

                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Called from onFinish of either timer. Progress is forced to 0 because the last tick can
     * leave it above zero.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

            // The whistle defaults to on when pito has never been saved.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

        if (sharedPref.getBoolean("voz", true)){
            final String text = getResources().getString(R.string.pausa);
            final String ejercicio = ejercicioNext;
            ttsManager.initQueue(text +ejercicio);
        }

        // Moves on to P3 without animation and finishes this screen, as the right button does.
        Intent i = new Intent(M2.this, P3.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }
    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device as test requests.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottomBanner);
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
     * Banner lifecycle calls follow the activity's; the null checks guard the field, which is only
     * set in onCreate.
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
    /**
     * Frees the banner's resources when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
