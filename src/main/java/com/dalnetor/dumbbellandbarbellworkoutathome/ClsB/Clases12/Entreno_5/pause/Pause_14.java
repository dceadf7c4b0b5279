/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the next exercise's
 * title and looping GIF, and leads to MainActivity14 when the countdown finishes or on "right", or
 * to MainActivity13 on "left". A shared isPaused/isCanceled pair of flags governs every timer:
 * setting either makes the running CountDownTimer cancel itself on its next tick, and
 * timeRemaining holds where it stopped so the continuar button can build a fresh timer from that
 * point. onStop and onStart use resumeOnStart to pause and resume across leaving the screen. Ads
 * are shown unless the stored monthly subscription flag is true, and whistle and voice cues follow
 * the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; the "pito" and "voz" settings
     * live separately, in the default shared preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB"; //Preference
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every control that stops the countdown; the running timer only sees it on its next
     * tick, at most 100 ms later, and then cancels itself.
     */
    private boolean isPaused = false; //boolean flag to check if the timer has been paused or not
    /**
     * Marks the pause as abandoned (navigation or exit), so onStop will not arrange a resume in
     * onStart.
     */
    private boolean isCanceled = false; //boolean flag to check if the timer has been canceled or not
    /**
     * Only a tick of a running timer sets this, so it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0L; //Para cuando se pausa el temporizador, guardar el tiempo
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes the countdown but
     * leaves a user-made pause alone.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItem) { return getPreferenceObject().getBoolean(subscribeItem, false); }
    /**
     * commit() writes synchronously and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) { getPreferenceEditObject().putBoolean(item, value).commit(); }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names hold the same string; "left" announces ejercicio0Name and the other paths
        // announce ejercicioName.
        ejercicio0Name = getResources().getString(R.string. barra_m6_1);
        ejercicioName = getResources().getString(R.string. barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array; on an IOException the view gets no bytes
        // and the screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //Pines de progreso
        ImageView ejer9 = findViewById(R.id.ejer14);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView pausa9 = findViewById(R.id.image);
        pausa9.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opens the detail screen with the extras titulo, desc, gif and video; it pauses first,
        // and the countdown stays paused on return until continuar is pressed.
        LinearLayout layoutA = findViewById(R.id.info);
        layoutA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }});

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks only hide it again; when it is false, setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        /////////////////////////////////////////////////////////////
        //PAUSA
        TextView c = findViewById(R.id.textPausa);
        c.setText(R.string.preparate);
        /////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duración de la pausa en segundos
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the fill shrinks from the other end
        // as the remaining time falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        //TTS
        ttsManager = new TTSManager();
        // The TTS manager is initialised here, before any initQueue call in the listeners or timer
        // callbacks.
        ttsManager.init(this);
        // 60 seconds × 1000 gives 60000 ms for the first timer.
        long minutos = (duration * 1000);

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog instance is not kept; only the pause of the GIF and timer is done by
                // this screen.
                DialogInfoClase9Entreno12 alert = new DialogInfoClase9Entreno12(Pause_14.this);
                }});

        //Start Progreso
        CountDownTimer timer;
        // Ticks every 100 ms.
        timer = new CountDownTimer(minutos, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division floors the seconds shown: 59999 ms shows "59".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining time as a share of the pause: with duration 60 the divisor is 600,
                    // so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            // Plays the whistle and speaks the next exercise's name when enabled (both default to
            // true), then opens MainActivity14 with no transition. finishAffinity also finishes
            // the activities below this one with the same affinity, so back does not return into
            // the workout.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finishAffinity();
            }
        };
        timer.start(); //fin de temporizador principal
        // Kept so continuar can cancel it, and so onStop can cancel it.
        countDownTimer = timer;

        //Botones inicio
        ImageView Salir= findViewById(R.id.buttonClose);
        Salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; pausing here means choosing
                // "continuar" in the dialog only dismisses it and leaves the countdown stopped.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        // Pauses and shares a fixed store-page text through the system chooser; the countdown
        // remains paused afterwards.
        ImageView Compartir= findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url_gp="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url_gp);
                startActivity(Intent.createChooser(intent, "Share with"));
            }});

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks the resume cue, then clears both flags so the new timer's ticks are not
                // cancelled straight away.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string. sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any timer still running, so two timers never both drive the views and
                // both run onFinish, which would open MainActivity14 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                CountDownTimer timer;
                // Restarts from the last ticked value: for example, paused at 42350 ms, the new
                // timer starts at 42350 and the bar resumes at 42350 / 600 = 70.
                timer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    // Same finishing steps as the first timer's onFinish.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); //0 for no animation
                        finishAffinity();
                    }
                };
                timer.start();
                countDownTimer = timer;
            }});

        // Pausing only sets the flag; the running timer cancels itself on its next tick and
        // timeRemaining keeps the value for continuar.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string. sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }});

        // Setting both flags stops the countdown and keeps onStop from scheduling a resume;
        // finish() (not finishAffinity) leaves the activities below on the back stack.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicio0Name;
                    ttsManager.initQueue(titulo);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }});

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }});

        // The interstitial is created here but only shown from the exit dialog, for users without
        // the monthly flag.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad after each close, so a later show has one ready.
                requestNewInterstitial();
            }});
        // First load, so an ad can be ready before the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on return, for example from the detail screen, but a timer the user
        // paused stays paused until continuar.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar listener, so it also speaks the resume cue when
            // voice is on and cancels the stopped timer before starting a new one from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is stopped and flagged for resume; a paused or abandoned one is
        // left as is, and onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog with three controls: close and "continuar" only dismiss it, while
     * "salir" ends the routine.
     */
    private class DialogCerrarRutina {
        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it like the close button,
            // with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Goes back to the class screen; the interstitial is shown over it unless the
                    // monthly flag is true, then isCanceled is set before finish() so onStop does
                    // not arrange a resume.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno5.class);
                    // Opens the class screen; the dialog is dismissed and this activity finished at
                    // the end.
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }});
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // The builder's addTestDevice call marks that device to receive test ads; the same ID
        // appears in DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the banner triggers nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is only null if the layout lacked av_bottom_banner; it is still paused here
        // even when hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Lets the banner refresh again after onPause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
}
