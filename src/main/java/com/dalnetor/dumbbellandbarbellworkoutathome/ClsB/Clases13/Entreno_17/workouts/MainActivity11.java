/*
 * Runs one timed exercise screen of a workout: it shows the exercise's title, image and an
 * animated GIF loaded from the assets, then counts down 35 seconds on a text label and a progress
 * bar. Pausing is cooperative: the pause, info, share and close actions set isPaused or
 * isCanceled, and the timer's next tick cancels itself, leaving the last remaining time in
 * timeRemaining. The continue button builds a new timer from that value, and onStop/onStart use
 * the same path to suspend and resume the timer when the screen is hidden. When time runs out, or
 * the left or right arrow is pressed, the screen speaks a cue, opens the Pause_11 or Pause_12
 * screen and finishes. Ads are shown only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each timer callback reads the shared flags isPaused and isCanceled, so every control that stops
 * the workout only needs to set one of them.
 */
public class MainActivity11 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause-like actions; a running timer checks it on each tick and cancels itself when it
     * is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so a pending tick stops the timer even if
     * isPaused is later cleared.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart restarts the timer only in that
     * case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Total exercise length in seconds, used to scale the remaining milliseconds into a progress
     * value.
     */
    private int duration;


    /**
     * Exercise data filled in onCreate and read later by the info screen, the arrow buttons and
     * the finish handler.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Holds the subscription flags, separate from the default preferences that store the voice and
     * whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when interstitial ads are requested.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }


    /**
     * Returns false when the key was never stored, so a user without a saved flag is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so a rotation does not recreate the activity and its
        // running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The type code is part of the asset name: it builds the GIF file name "barra_m3_15.gif"
        // below.
        String tipo = "m3";

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_" + tipo + "_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        ejercicioNext =  getResources().getString(R.string.barra_m3_15);
        int ejercicioImage = R.drawable.clases_b_09;


        // Capturar la imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(ejercicioImage);

        // Capturar el título
        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Cargar el GIF desde los assets
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the exception is ignored and the GIF view stays empty,
        // while the timer still runs normally.
        byte[] gifBytes = null;

        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        // Capturar la imagen
        ImageView imagemAyuda = findViewById(R.id.ejer11);
        imagemAyuda.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoWV = findViewById(R.id.info);
        // Opening the detail screen pauses the workout first; the timer then cancels on its next
        // tick and is resumed only by the continue button.
        infoWV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" (voice) and "pito" (whistle) settings; both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int EntrenoSeconds = 35;
        // duration is 35; the tick handlers divide by duration * 10 = 350 to get the progress
        // value.
        duration = Integer.parseInt(String.valueOf(EntrenoSeconds));


        ImageView buttonConfigClases = findViewById(R.id.buttonInfoClases);
        buttonConfigClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is what shows it; pausing first keeps the
                // countdown from running behind it.
                DialogInfoClase9Entreno10 dialogo2 = new DialogInfoClase9Entreno10(MainActivity11.this);
            }
        });

        // Obtener la referencia a la vista de anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; otherwise it is hidden, and
        // the nested biyearly and yearly checks only hide it again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        } else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        // Resumes the workout: clears both flags, cancels any old timer, and starts a new one from
        // timeRemaining with 100 ms ticks.
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(
                        timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000L);
                            // Progress runs from 100 down to 0: for example 35000 ms / 350 = 100,
                            // and 17500 ms / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Updated only on unpaused ticks, so after a pause it keeps the last
                            // value shown on screen.
                            timeRemaining = millisUntilFinished;
                        } else{
                            // A tick that sees either flag set stops this timer, which is how a
                            // pause actually takes effect, at most one 100 ms tick later.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    String complete = continua;
                    ttsManager.initQueue(complete);
                }
            }
        });

        // Pause only sets the flag; the running timer notices it on its next tick and cancels
        // itself, keeping timeRemaining for the continue button.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    String complete = sn_pausa;
                    ttsManager.initQueue(complete);
                }
                isPaused = true;
            }
        });


        // Goes back to the Pause_11 screen; isCanceled is set so the timer stops on its next tick
        // instead of later calling onCountdownFinish after this activity has finished.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String next2 = ejercicioName;
                    String complete = next + next2;
                    ttsManager.initQueue(complete);
                }

                // start the previous pause screen and finish the current activity
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Zero animation resources switch screens with no transition animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to Pause_12, the same screen that a finished countdown opens.
        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String next2 = ejercicioNext;
                    String complete = next + next2;
                    ttsManager.initQueue(complete);
                }

                // start the next pause screen and finish the current activity
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Asks for confirmation through DialogCerrarRutina and pauses the workout while the dialog
        // is open.
        ImageView buttonSalir = findViewById(R.id.buttonClose);

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogo2 = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Sends the app's store page as plain text through the system share chooser, pausing the
        // workout first.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share the app with others
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visibly shrink in the opposite direction as the
        // progress value falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, because onCountdownFinish and
        // every button speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 seconds becomes 35000 ms for the first timer; later restarts use timeRemaining
        // instead.
        int EntrenoSeconds3 = EntrenoSeconds * 1000;

        // The first countdown starts as soon as the screen is created and ticks every 100 ms.
        countDownTimer = new CountDownTimer(
                (long) EntrenoSeconds3, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000L);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // INTERSTICIAL
        //
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another one is requested so the exit path has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //load ads
        requestNewInterstitial();



    }

    /**
     * When onStop suspended a running timer, simulating a tap on the continue button rebuilds the
     * timer from timeRemaining and clears the pause flags.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A running timer is marked for resumption and cancelled directly, so it does not keep
     * counting while the screen is hidden; a user-paused timer is left paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it shows the same confirmation dialog as the close
     * button and pauses the workout.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo2 = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a custom exit dialog with no title as soon as it is constructed; only its
     * exit button finishes the activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            //setting custom layout to dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog, which leaves
            // the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            //Button to close the dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing or continuing only dismisses the dialog, so the workout stays paused
                    // until the continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the routine's main screen, then, when the monthly flag is false,
                    // shows the interstitial over it.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(intent);

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // MOSTRAR EL INTERSTITIAL AD A LOS NO SUSCRITOS
                        mInterstitialAd.show();

                    } else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }

                    // isCanceled keeps a timer that was still pending from calling
                    // onCountdownFinish after this screen has finished.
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
     * Called when a timer reaches zero: it empties the progress bar, plays the whistle and speaks
     * the cue when those settings are on, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish() {
        //Countdown timer & progress bar
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //TTS
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            // The spoken cue is the pause text followed by the next exercise's name.
            ttsManager.initQueue(pausa + next);
        }
        // start the next pause screen
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Requests an ad for the bottom banner, marking the configured device as a test device; its
     * listener callbacks are left empty.
     */
    private void setUpBottomBanner(){


        // Load an ad into the AdMob banner view.
        final AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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
     * Banner ad work follows the activity lifecycle: resumed here, paused in onPause and released
     * in onDestroy.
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

        // The null check covers an activity destroyed before the banner view was looked up in
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Request new ads
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

}
