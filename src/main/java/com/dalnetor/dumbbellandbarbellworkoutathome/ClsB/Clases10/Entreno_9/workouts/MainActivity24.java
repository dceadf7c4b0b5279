/*
 * Runs one timed exercise screen. It shows the exercise name, a muscle-group image and an animated
 * GIF read from assets, then counts down from 35 seconds with a number readout and a progress bar.
 * The pause, navigation and close handlers set the shared isPaused and isCanceled flags, and the
 * running timer stops itself on its next tick. timeRemaining keeps the last ticked value so the
 * resume handler can build a fresh timer from that point. Voice and whistle cues follow the
 * default preferences, and ads are skipped when the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set in onCreate and also used as the divisor that turns
     * remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Default preferences, read for the "voz" (voice) and "pito" (whistle) switches. Both default
     * to on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * A timer instance does not cancel itself when this is set. Its next onTick sees the flag and
     * calls cancel(), so pausing takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The resume handler uses it as the start time
     * for the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private AdView    mBottomBanner;
    /**
     * Test device id added to every ad request built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preference file for the subscription booleans, kept separate from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so the user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit() writes synchronously, and its success result is not checked.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }


    /**
     * Builds the whole screen, wires every button, creates the TTS manager and starts the first
     * 35-second timer. The handlers share the pause and cancel flags with the timers created here
     * and in the resume handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m8_2 );
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif="barra_m8_2.gif";
        ejercicioVideo="ePEQpEVbALU";
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        ImageView grupoMuscular = findViewById(R.id.image);
        grupoMuscular.setImageResource(R.drawable.clases_b_09);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous click listener below capture these values.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String titGif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        // Stops the animation and flags the timer as paused before opening the detail screen. The
        // countdown is therefore halted when the user returns and must be resumed by hand.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", titGif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        ImageView ejer1 = findViewById(R.id.ejer24);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving a first timer of 35000 ms.
        duration = Integer.parseInt("35");

        ImageView btInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity24.this);

            }
        });


        /////////////////////// Anuncios ////////////////////////////

        mBottomBanner = findViewById( R.id.av_bottom_banner );

        // Only the monthly flag decides the banner. The nested biyearly and yearly checks set the
        // same GONE state, and the else branch loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility( View.GONE );

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility( View.GONE );

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility( View.GONE );
                }
            }


        } else {
            setUpBottomBanner();
        }



        // Resume: clears both flags and replaces the old timer with a new one that starts at
        // timeRemaining and ticks every 100 ms.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Restablecer la variable isCanceled a false

                long startTime = timeRemaining;

                // Resuming cancels the previous timer and builds a new one from the last recorded
                // timeRemaining.
                if (countDownTimer != null) {
                    // Cancels the previous instance, so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350 for 35 s. A tick at 35000 ms gives 100, one at
                            // 17500 ms gives 50, and one near the end gives 0. The value falls in
                            // proportion to the time left.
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

                // Speaks the resume prompt only when voice is enabled. A missing setting counts as
                // enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String ss = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ss);
                }
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag, and the timer cancels itself on its next tick. timeRemaining
        // then holds the value from the last tick before the pause.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ss);
                }
                isPaused = true; // Marcar el temporizador como pausado
            }
        });


        // Sets both flags so the running timer cancels on its next tick. It then opens the pause
        // screen with no transition animation and finishes this activity, so Back will not return
        // here.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Marcar el temporizador como pausado
                isCanceled = true; // Marcar el temporizador como cancelado

                if (sharedPref.getBoolean("voz", true)) {
                    String ss = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(ss);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // There is no forward navigation from this exercise, so the right arrow is hidden.
        right.setVisibility(View.GONE);

        // Opens the exit-confirmation dialog and pauses the timer. If the dialog is simply
        // dismissed, the user must press resume.
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Pauses before handing off to the system share chooser with a plain-text message.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees so it drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any click can be handled, since listeners only fire after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 * 1000 = 35000 ms. The int product cannot overflow for this duration.
        long startTime = duration * 1000;

        // Initial timer. Its tick logic matches the resume handler's, so pausing and resuming
        // behave the same whichever instance is running.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloads after each close so an ad is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial while the exercise runs, ahead of any exit.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, independently of the timer
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave immediately. It pauses and asks for confirmation through the same dialog
     * as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog. The object itself is not kept, and the dialog's
     * buttons hold all the behaviour.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnclose = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button tbnGo = (Button) dialog2.findViewById(R.id.buttonContinuar);
            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout list, shows the interstitial when the monthly flag is
                    // false, marks the timer cancelled and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));
                    // As with the banner, only the monthly flag decides. The inner checks have
                    // empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true; // Marcar el temporizador como cancelado

                    dialog2.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog, so the countdown remains paused until resume is
            // pressed.
            tbnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss(); //cuadro dialogo cerrar
                }
            });
            dialog2.show();
        }
    }

    /**
     * Runs from the timer's onFinish. It shows zero progress and the end text, stops the GIF, then
     * plays the whistle and speaks the end text when their settings allow. Both settings default
     * to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.end);
            ttsManager.initQueue(textToSpeak);
        }
    }

    /**
     * Builds a request that includes the test device id and starts an asynchronous load into the
     * shared interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. Its listener callbacks are empty.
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
     * Forwards lifecycle to the banner. The null check covers a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels the timer so no tick or finish callback touches views after the activity is gone,
     * then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
