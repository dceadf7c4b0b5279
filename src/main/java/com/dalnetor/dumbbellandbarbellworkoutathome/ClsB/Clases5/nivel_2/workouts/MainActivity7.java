/*
 * Runs one timed step of a superset workout, showing the exercise title, an animated GIF read from
 * assets, a 35-second countdown with a progress bar and optional spoken prompts. The countdown is
 * controlled through three shared fields: buttons set isPaused or isCanceled, the timer's next
 * tick cancels itself when either is set, and Continue builds a new timer from timeRemaining. When
 * the count ends or Next is pressed the screen opens Pause_8 and closes itself; Prev opens Pause_7
 * instead. Subscription flags in a private preference file decide whether ads appear, and the
 * default preferences switch the voice and whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick and can be undone by Continue; isCanceled is
     * set only when leaving the screen, and Continue clears it as well.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it stays 0 until the first
     * such tick, and Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it only in
     * that case.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in whole seconds; it is also the divisor used to scale the progress bar.
     */
    private int duration;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    /**
     * Added as a test device to every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding one boolean per subscription product ID.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productID) {
        // A product ID that was never stored reads as false, so the user counts as not subscribed.
        return getPreferenceObject().getBoolean(productID, false);
    }

    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset); // Layout para el Main

        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9) ;
        ejercicioGif = "man_m8_9.gif";
        // Only used as the "video" extra for the detail screen.
        ejercicioVideo = "UdscXvRghac";
        // Name of the following exercise, spoken when moving forward to Pause_8.
        ejercicioNext = getResources().getString(R.string.man_m8_15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);;

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory for the view; if opening it throws IOException,
        // the view is left without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final local copies that the detail listener sends as the "titulo", "desc", "gif" and
        // "video" extras.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);;

        LinearLayout infoDetail = findViewById(R.id.info);
        infoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detenemos el gif
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it only restarts when the
                // user presses Continue.
                isPaused = true;
                Intent mostrarInfoDetail = new Intent(MainActivity7.this, DetailActCls.class);
                mostrarInfoDetail.putExtra("titulo", finalTitulo);
                mostrarInfoDetail.putExtra("desc", finalDesc);
                mostrarInfoDetail.putExtra("gif", finalGif);
                mostrarInfoDetail.putExtra("video", finalVideo);
                startActivity(mostrarInfoDetail);
            }
        });

        // The voice ("voz") and whistle ("pito") settings live in the default preferences rather
        // than PREF_FILE, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "35";
        // Parses to 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(tiempo);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detenemos el gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again. When the monthly flag is false, the banner is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick rather than the full duration. The previous
                // timer is cancelled first.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick logic. Progress is still divided by the full
                // duration, so a resumed bar continues from where it stopped: resuming with 17500
                // ms left shows 17 and progress 50.
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing takes effect here, not at the button: the flag is seen on the
                        // next 100 ms tick, which cancels this timer and leaves timeRemaining at
                        // the previous tick's value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausar el contador
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Continue is announced only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(speak);
                }
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // detenemos el gif
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(pausa);
                }

                // Indicar que el contador está en pausa
                isPaused = true;
            }
        });


        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that a tick still pending before finish() takes effect
                // cancels the timer instead of updating the views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa) ;
                    String tipo = ejercicioName;
                    ttsManager.initQueue(pausa + tipo);
                }

                // Going back leads to the rest screen before this exercise; the zero transition
                // animations make the swap instant, and finish() removes this screen from the back
                // stack.
                Intent backpause = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(backpause);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa) ;
                    String tipo = ejercicioNext;
                    ttsManager.initQueue(pausa + tipo );
                }

                // Forward navigation goes to the same Pause_8 screen that onCountdownFinish opens
                // when the time runs out.
                Intent nextpause = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(nextpause);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Crear el Dialog
                new DialogCerrarRutina(MainActivity7.this);

                // detenemos el gif
                gifImageView.stopAnimation();

                // Indicar que el contador está en pausa
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // detenemos el gif
                gifImageView.stopAnimation();

                // Indicar que el contador está en pausa
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser; the countdown stays
                // paused until Continue.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so every click listener above finds it non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Contador usando CountDownTimer
        long durationMillis = duration * 1000;
        // With duration 35 this timer runs 35000 ms. At 17500 ms left the text shows 17, because
        // integer division truncates, and progress is 17500 / 350 = 50.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 1% of the duration in milliseconds, so progress starts at
                    // 100 and falls toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausar el contador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, a new one is requested so that a later show() has an
        // ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // On first launch the flag is false, so only the GIF restarts. After onStop interrupted
        // the timer, clicking Continue runs the same resume path as the button, starting from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption. One the user paused
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the exit dialog and pauses, and the timer stays
        // paused if the dialog is dismissed.
        new DialogCerrarRutina(this);
        // detenemos el gif
        gifImageView.stopAnimation();

        // Indicar que el contador está en pausa
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as a side effect of construction; callers keep no reference
     * to the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside or pressing back only dismisses
            // it, with the countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the level's class screen before closing this one.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // calls have no effect on what is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Indicar que el contador está cancelado
                    isCanceled = true;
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
     * Shared end point of both timers: it empties the bar, plays the optional whistle and voice
     * prompt, then moves on to Pause_8 and closes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Sonido App
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa) ;
            String tipo = ejercicioNext;
            // Speaks the pause phrase followed directly by the next exercise's name, without a
            // separator.
            ttsManager.initQueue(pausa + tipo);
        }

        Intent nextpause = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(nextpause);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The banner request carries the same test device as the interstitial requests.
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

    @Override
    public void onResume() {
        super.onResume();
        // These three overrides pass the activity lifecycle on to the banner so it pauses, resumes
        // and releases along with the screen.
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
        // Called once from onCreate and again after every close, so at most one load follows each
        // shown ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
