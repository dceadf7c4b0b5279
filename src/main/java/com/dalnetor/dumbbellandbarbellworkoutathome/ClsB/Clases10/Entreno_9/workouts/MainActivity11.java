/*
 * Runs one timed exercise screen: onCreate loads the exercise texts and an animated GIF from
 * assets, wires the buttons and starts a 35-second countdown that drives a seconds label and a
 * progress bar. Pausing, opening info, sharing, closing or pressing back sets isPaused, and the
 * running timer cancels itself on its next tick. The continuar button, and onStart after onStop,
 * builds a new timer from timeRemaining. When the countdown ends or left/right is pressed, it may
 * whistle and speak, then opens a pause screen and finishes. Ads appear only when the monthly
 * subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {


    /**
     * Set once in onCreate. ejercicioName is spoken when going back and ejercicioNext when going
     * forward; here both come from the same string resource.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale in each onTick.
     */
    private int duration;

    /**
     * isPaused and isCanceled are read on every tick, and either one being true makes the running
     * timer cancel itself. isCanceled marks leaving the screen, so onStop will not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts from this value. It stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;


    /**
     * Created in onCreate before any click can happen; every voice branch calls it without a null
     * check.
     */
    private TTSManager ttsManager = null;

    /**
     * Preferences file for subscription flags, separate from the default preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_20);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);

        ejercicioGif = "man_m1_20.gif";

        ejercicioVideo = "P_jkzJaUPWI";

        ejercicioNext = getResources().getString(R.string.man_m1_20);

        ImageView toolbarImage = findViewById(R.id.image);

        toolbarImage.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory. If the asset cannot be opened, the IOException is
            // swallowed and the view stays empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them for the detail screen
        // extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioImg = findViewById(R.id.ejer11);
        ejercicioImg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only flags the pause, and the timer stops on its next tick. Nothing here resumes
                // it: the user must press continuar.
                isPaused = true;
                Intent i = new Intent (MainActivity11.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogTraining = new DialogInfoClase9Entreno5(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is true, whatever the biyearly and
        // yearly flags hold. When the monthly flag is false, a banner ad is requested.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumir el temporizador desde el tiempo restante cuando se pause
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved time. For example, 20400 ms left gives a new 20400 ms
                // timer that shows 20 and progress 58 (20400 / 350).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 is 350 for 35 s, so 35000 ms maps to 100 and 0 ms to
                            // 0. Example: 17500 ms gives 50. Integer division drops the fraction.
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


                // "voz" lives in the default preferences and defaults to true when unset.
                if(sharedPref.getBoolean("voz", true)){

                    String VozSiguiente = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(VozSiguiente);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){

                    String VozSiguiente = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(VozSiguiente);
                }
                // Set after the voice prompt. The timer keeps its last timeRemaining and cancels
                // on the next 100 ms tick.
                isPaused = true;

            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any running timer cancel itself, and onStop will not
                // set resumeOnStart before finish runs.
                isPaused = true;
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;

                    // Announces the pause string followed by the current exercise name.
                    ttsManager.initQueue(pausa + name);
                }

                // Iniciar la actividad de pausa
                Intent i = new Intent( MainActivity11.this, Pause_11.class);
                startActivity(i);
                // Disables the transition animation. finish removes this screen, so it is not
                // returned to from the pause screen.
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same shutdown as the left button, but it announces ejercicioNext and opens
                // Pause_12, the same target as a finished countdown.
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)){

                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;

                    ttsManager.initQueue(pausa + name);
                }

                // Iniciar la actividad de pausa
                Intent i = new Intent( MainActivity11.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself; the instance is not kept.
                DialogCerrarRutina dialogTraining = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                // The workout stays paused while the dialog is open, and also after it is
                // dismissed.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store page address as plain text through a chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Inicializa el ProgressBar y el TextView en el onCreate
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the first countdown starts, so onCountdownFinish can speak.
        ttsManager.init(MainActivity11.this);

        // int multiplication, 35 * 1000 = 35000, widened to long.
        long milisegundos = duration * 1000;

        // Establece el tiempo inicial en milisegundos
        countDownTimer = new CountDownTimer(milisegundos, 100) {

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

        // Uses the application context, not the activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after every close so the next show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time buttonSalir is pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler: it clears the flags, starts a timer from timeRemaining
            // and speaks the resume prompt if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running timer is armed to resume, so a workout paused by the user stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen by itself; the dialog decides.
        DialogCerrarRutina dialogTraining = new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    // Se llama cuando el contador ha finalizado
    private void onCountdownFinish() {

        // Reestablece el progreso del ProgressBar a cero
        progressBar.setProgress(0);


        // "pito" defaults to true when unset.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){

            String pausa = getResources().getString(R.string.pausa);
            // Announces the next exercise before moving on.
            String name = ejercicioNext;

            ttsManager.initQueue(pausa + name);
        }

        // Always ends at Pause_12. finish prevents returning to this finished countdown.
        Intent i = new Intent( MainActivity11.this, Pause_12.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Inner class so its listeners can use the activity's startActivity, finish, preferences and
     * interstitial.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog without resuming, so the timer stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens the class screen, may show an interstitial, stops the timer and finishes this
            // activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Goes back to the class screen and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));

                    // The interstitial is shown only when the monthly flag is false; a subscribed
                    // user just leaves.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // Detiene el temporizador
                    isCanceled = true;

                    // isCanceled, set just above, stops any running timer on its next tick. The
                    // dialog is dismissed before finish so its window is not left attached to a
                    // destroyed activity.
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the timer stays paused until the screen's continuar button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Called only from onCreate for non-monthly users. It loads one banner request built with
     * DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks only call the superclass.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }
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
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a fresh request on each call: once at the end of onCreate and after every
     * interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        mInterstitialAd.loadAd(adRequest.build());
    }



}
