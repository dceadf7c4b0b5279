/*
 * Runs a ten-second get-ready countdown before an exercise. It shows the exercise title and a
 * looping GIF from assets, and draws the remaining seconds on a text view and a progress bar. At
 * zero it can whistle and speak the exercise name, then starts M4 and closes the task's
 * activities. Every control shares the isPaused and isCanceled flags: a tick that sees either flag
 * set cancels the timer, and the continue button builds a new timer from timeRemaining. onStop
 * halts a running countdown and onStart resumes it. Banner and interstitial ads appear only when
 * none of the three subscription flags stored in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.C5N1E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.DialogInfoClases5Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity that owns the countdown, its two timers in turn, the text-to-speech queue and both ad
 * views.
 */
public class P4 extends AppCompatActivity {

    /**
     * One private preferences file (mode 0) read and written by both helpers below, separate from
     * the default preferences that hold the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription ID that was never saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemID){
        SharedPreferences pref = getPreferenceObject();
        return(pref.getBoolean(SubscribeItemID, false));
    }

    public void saveSubscribeItemValueToPref(String SubscribeItemID,boolean val){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SubscribeItemID, val);
        // commit writes synchronously, so a read made right after this call already sees the new
        // value.
        editor.commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    //Text To Speech
    private TTSManager ttsManager = null;

    //Sonido
    private SharedPreferences sharedPref;

    //Dirección GIF
    private GifImageView gifImageView;

    //Continuar
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it scales both the timer and the progress formula.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer;
                // closing the dialog does not resume it, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno10(P4.this);
            }
        });

        //Ejercicio Anterior
        ejercicio0Name = getResources().getString(R.string.z78);

        //Ejercicio Desc & Video
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        final TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; if the asset cannot
        // be opened, the view stays empty and the countdown still runs.
        try {
            final InputStream streamGif = getAssets().open(ejercicioGif);
            byte[] bytesGif = IOUtils.toByteArray(streamGif);
            gifImageView.setBytes(bytesGif);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView imageMusculo = findViewById(R.id.ejer4);
        imageMusculo.setImageResource(R.drawable.ic_ejercicios);
        imageMusculo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; the banner is loaded
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //Ejercicio
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Temporizador
        duration = Integer.parseInt("10");
        // The rotation of 180 turns the bar so it empties in the opposite direction.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180); //Horario o Antihorario
        textView = (TextView)findViewById(R.id.timer);

        //Texto a Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        // Timer de 10 segundos para preparar el ejercicio
        countDownTimer = new CountDownTimer((duration * 1000), 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Progress is milliseconds divided by duration × 10. For example, 10000 / 100
                    // = 100 at the start and 7500 / 100 = 75, so the value falls to 0.
                    progressBar.setProgress((int) (millisUntilFinished/(duration*10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Canceling from inside a tick is how pause, the arrows and the close dialog
                    // actually stop the countdown; timeRemaining keeps the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //Sonido del Pitido
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Texto a Voz
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Cuando se complete el tiempo de preparación
                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from M4 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here freezes the countdown
                // while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Texto a Voz
                if (sharedPref.getBoolean("voz", true)){
                    // Speaks the "continue" string, not the exercise name, when the countdown
                    // resumes.
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuar el temporizador desde el tiempo restante almacenado
                if (countDownTimer != null) {
                    // The old timer is canceled first so two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Uses the same progress formula with the full duration, so the bar picks up where
                // it stopped. For example, 4300 ms left gives 4300 / 100 = 43.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        //Texto a Voz
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        // Cuando se complete el tiempo de preparación
                        progressBar.setProgress(0);

                        // Same end path as the first timer: whistle and voice by preference, clear
                        // the bar, start M4, close the task's activities.
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick, at
                // most 100 ms later.
                isPaused = true;
                //Texto a Voz
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //FLECHAS
                isPaused = true;
                // isCanceled is set so the old timer stops even though this activity is only
                // finishing; left speaks the previous exercise name and opens M3.
                isCanceled = true;
                //Texto a Voz
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the natural end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //FLECHAS
                isPaused = true;
                isCanceled = true;
                //Texto a Voz
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                // Right skips the rest of the countdown and goes to M4 as the natural end does,
                // but through finish instead of finishAffinity.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Each time the interstitial closes, a new one is requested, so one is loading for the
        // next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // To. load the ad next time, we have to call this function.
                requestNewInterstitial();
            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so one stop leads to at most one automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener, including its spoken cue, to rebuild the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted here; one the user had paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar algún tipo de mensaje para indicar al usuario
        // que ahora no puede pulsar la tecla Volver.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once at startup and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users with no subscription; both listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

            public void onAdLoaded(){
            }

            public void onAdClosed(){
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner; the null check skips it if the view was never found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){

            //Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just as buttonCerrar does; the
            // countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                // Exit closes the task's activities, opens C5N1E10 and shows the interstitial only
                // when all three subscription flags are false.
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown canceled so a leftover tick cannot restart it.
                    isCanceled = true;
                }
            });

            // Continue here only closes the dialog; the countdown resumes only through the
            // continue button on the screen.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
