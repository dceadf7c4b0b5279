/*
 * Runs the timed rest screen of one workout stage. It shows the next exercise's GIF and title,
 * then counts down 70 seconds on a progress bar and a seconds label. When the countdown ends it
 * plays a whistle, announces the exercise by voice and opens MainActivity4. The flags isPaused and
 * isCanceled are shared by the tick callbacks, the buttons and the lifecycle methods. Pausing only
 * sets a flag, and the timer cancels itself on its next tick; resuming builds a new timer from the
 * saved timeRemaining. Banner and interstitial ads are loaded unless the monthly subscription flag
 * is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise data is set in onCreate from string resources and asset names; ejercicio0Name is
     * only announced when going back to the previous exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Once set, the running timer cancels itself on its next tick; the continue button clears it
     * and starts a fresh timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving through the exercise arrows or the exit dialog, so a tick
     * arriving later cancels the timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick seen while running; continuing restarts from this
     * value, so a pause loses at most one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes automatically
     * only when the user had not paused it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean subscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, subscribed).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // The previous exercise's name is kept only to be spoken when the back arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.man_m7_22);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
// Load GIF file
        try {
            // The asset name must match a file under assets; if it cannot be opened, the catch
            // leaves the GIF view empty and the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView pausaImagen = findViewById(R.id.ejer4);
        pausaImagen.setImageResource(R.drawable.ic_ejercicios);
        pausaImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pausaImagen2 = findViewById(R.id.image);
        pausaImagen2.setImageResource(R.drawable.clases_b_04);
        // Final copies are made so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused until the continue
        // button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_4.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides here: when it is true the banner is hidden, and the nested
        // checks only set the same GONE state again.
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


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Sound settings "pito" (whistle) and "voz" (voice) are read from the default preferences,
        // not from PREF_FILE, and both default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 70 seconds; duration is also the divisor base for the
        // progress bar below.
        String timerin = "70";
        duration = Integer.parseInt(timerin);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 70 * 1000 = 70000 ms; ticks arrive every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor, so it does not need to be
                // kept.
                DialogInfoGiantSet InfoGiantSet = new DialogInfoGiantSet(Pause_4.this);
            }
        });

        // First timer, started immediately; the continue button and onStart replace it with timers
        // started from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // Verificar si el temporizador está en pausa
                if (!isPaused && !isCanceled) {
                    // Actualizar el progreso del temporizador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // rest: 35000 / 700 = 50, and 70000 / 700 = 100.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(value);
                    // Saved only on running ticks, so after a pause it holds the last value that
                    // was shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador
                    this.cancel();
                }
            }

            // Reached only when the timer runs out without a cancel; pausing cancels it, so
            // onFinish does not run after a pause.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(ejercicioName1);
                }
                progressBar.setProgress(0);
                // The transition is disabled, and finishAffinity closes this activity together
                // with those below it in the same task, so Back from the exercise screen does not
                // return here.
                Intent mainIntent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(mainIntent);
                Pause_4.this.overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit confirmation and pauses the countdown at the same time; choosing
                // to continue in the dialog does not resume it.
                DialogCerrarRutina dialogInicio = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                // Sharing pauses the countdown so the rest does not run out while the chooser is
                // open.
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing speaks a resource phrase when voice is enabled, including the
                // automatic resume from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName1);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it right away.
                isPaused = false;
                isCanceled = false;

// Obtener el tiempo restante del temporizador


                long remaining = timeRemaining;
                // Every resume starts a new timer from the saved timeRemaining, after cancelling
                // the earlier one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // time; progress is still measured against the full duration, so resuming at 35000
                // ms shows 50.
                countDownTimer = new CountDownTimer(remaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        // Verificar si el temporizador está en pausa
                        if (!isPaused && !isCanceled) {
                            // Actualizar el progreso del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_4.this, MainActivity4.class);
                        Pause_4.this.startActivity(mainIntent);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();


            }
        });

        // Pausing only sets the flag; the GIF stops now and the countdown stops on its next tick.
        ImageView Pausar = findViewById(R.id.pausa);
        Pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName1);
                }


            }
        });

        // Left arrow: both flags are set before leaving so any pending tick cancels the timer,
        // then the previous exercise's screen opens and only this activity finishes.
        ImageView ejRepetir = findViewById(R.id.left);
        ejRepetir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName1);
                }


                Intent mainIntent = new Intent(Pause_4.this, MainActivity3.class);
                Pause_4.this.startActivity(mainIntent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right arrow skips the rest of the countdown and opens the same screen that onFinish
        // would open, but with finish instead of finishAffinity.
        ImageView ejNext = findViewById(R.id.right);
        ejNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }

                Intent mainIntent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(mainIntent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is built with the application context and loaded here so it can be
        // shown when the user confirms leaving through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After an interstitial is closed a new one is requested, so a later show has an ad
        // loading.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once per stop;
        // performClick runs the continue listener, which starts a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() { // Stop gif loop.
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit confirmation and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogInicio = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each call builds a new request and starts a new load on the same InterstitialAd object.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false, so for subscribers the banner is
     * hidden and never loaded.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * Builds and shows the exit confirmation dialog from its constructor; it uses the activity's
     * fields and preferences directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or an outside tap close the dialog, which leaves the
            // countdown paused like the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the stage overview screen before finishing this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                    // An interstitial is shown only when the monthly flag is false; the nested
                    // checks inside do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled ensures a tick still pending on the paused timer only
                    // cancels it.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // This closes the dialog without resuming the countdown, so the user still has to
            // press the continue icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });
            dialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The banner field is set in onCreate even when it is hidden, so for subscribers these
        // lifecycle calls also reach an ad view that was never loaded.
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

        // Releases the banner when the activity is destroyed; the interstitial and the TTS manager
        // are not released here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
