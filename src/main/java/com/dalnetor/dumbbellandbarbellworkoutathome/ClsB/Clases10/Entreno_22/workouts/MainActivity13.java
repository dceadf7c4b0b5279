/*
 * Runs one timed exercise step of a workout. It shows the exercise's GIF from the app assets, its
 * title, and a 35-second countdown with a progress bar, and it speaks cues through TTSManager when
 * the "voz" preference is on. Every CountDownTimer built here reads the shared isPaused and
 * isCanceled flags on each tick and cancels itself once either is set, while timeRemaining keeps
 * the last remaining milliseconds so the continue button can start a fresh timer from there. When
 * time runs out, or the left or right arrow is pressed, the activity opens a pause screen and
 * finishes. Banner and interstitial ads are loaded only when no subscription flag is stored in the
 * "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Set once in onCreate. ejercicioName is spoken by the left arrow, and ejercicioNext is spoken
     * by the right arrow and at the end of the countdown.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the step in seconds. It sets the first timer's length and also scales the
     * remaining milliseconds to the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer's onTick. Setting it stops the running timer on its next tick, but
     * leaves timeRemaining intact so the continue button can resume.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or exit). Because it is set, onStop will not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick, about every 100 ms, and used as the length of the timer that the
     * continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was actually running, so onStart restarts only a countdown
     * that the system interrupted.
     */
    private boolean resumeOnStart = false;
    /**
     * A separate preference file from the default preferences that hold "voz" and "pito". It
     * stores only the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved purchase is treated
     * as a non-subscriber.
     */
    public boolean getSubscribeItemValueFromPref(String subItem) {
        return getPreferenceObject().getBoolean(subItem, false);
    }

    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String subItem, boolean b) {
        getPreferenceEditObject().putBoolean(subItem, b).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


// Carga el gif dependiendo del ejercicio.

        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";
        ejercicioNext = getResources().getString(R.string.man_m9_6);

       ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the view stays empty and the rest of the screen is still set up.
        byte[] bytes = null;

        try {
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
                 }


// Copia los string del ejer actual a nuevas variables... para pasarlos mas tarde hacia la siguiente activity de "DetailActCls"

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with the extras "titulo", "desc", "gif" and "video". It
        // pauses first so the countdown stops while the user reads; it does not resume on its own.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent i;
                i = new Intent(MainActivity13.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        // Default preferences hold the user's "voz" (voice) and "pito" (whistle) switches, and
        // both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 35 seconds. For example, the first timer runs 35 × 1000 = 35000 ms.
        int time = Integer.parseInt("35");
        duration = time;

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the GIF and countdown before building the info dialog.
                DialogInfoClase9Entreno11 dialogInfoClase = new DialogInfoClase9Entreno11(MainActivity13.this);
            }
        });


        mBottomBanner =  findViewById(R.id.av_bottom_banner);


        // Any one of the three subscription flags hides the banner; only a user with none of them
        // gets an ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from where the last tick left off. Both flags are cleared first so the new
        // timer's ticks are not cancelled immediately.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any previous timer before replacing it, so two timers never tick on the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to the bar's range. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50, and 350 ms gives
                            // 1.
                            long duracion = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) duracion);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Speaks the resume cue only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {

                    String nameString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameString);

                }


            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing leaves isCanceled false, so onStop can still arm an automatic resume and
                // the continue button can restart from timeRemaining.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String nameString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameString);

                }

                isPaused = true;

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving: the running timer cancels itself on its next
                // tick, and onStop skips the automatic resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String nameString = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(nameString + next);

                }

                // Goes to the pause screen for the previous step. finish removes this step from
                // the back stack, and overridePendingTransition(0, 0) removes the switch
                // animation.
                Intent main = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same sequence as the left arrow, but it announces ejercicioNext and opens
                // Pause_14, the same screen the countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String nameString = getResources().getString(R.string.pausa);
                    String cual = ejercicioNext;
                    ttsManager.initQueue(nameString+cual);

                }

                Intent main = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();

            }
        });



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close button and the system back button lead to the same confirmation
                // dialog, and both pause the step.
                DialogCerrarRutina dialogFinal = new DialogCerrarRutina(MainActivity13.this);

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

                // A plain-text ACTION_SEND shown through a chooser, so the user picks the target
                // app. The countdown stays paused afterwards.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Agregar contenido a la compartición
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                // Mostrar el diálogo de compartición
                startActivity(Intent.createChooser(shareIntent, "Share with"));            }
        });


// Barra de progreso

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as the progress value falls
        // towards 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


// Metodo TTS

        ttsManager = new TTSManager();
        ttsManager.init(this);

// Contador

        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
           @Override
            public void onTick(long millisUntilFinished) {
               if (isPaused || isCanceled) {
                   cancel();
              } else {
                   textView.setText(String.valueOf(millisUntilFinished / 1000));
                   long duracion = millisUntilFinished / (duration * 10);
                   progressBar.setProgress((int) duracion);

                   timeRemaining = millisUntilFinished;
               }
           }

           @Override
            public void onFinish() {
               onCountdownFinish();
           }
       };
        countDownTimer.start();

//-------------------------------------------------
// Prepare the Interstitial Ad Before Loading
//-------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

//-------------------------------------------------
// Prepare an Interstitial Ad Request
//-------------------------------------------------
        requestNewInterstitial();
    }

    /**
     * Runs on first launch too, when resumeOnStart is still false. After the system has stopped
     * the screen mid-countdown, it replays the continue click, which rebuilds the timer from
     * timeRemaining and speaks the resume cue if voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // start the animation
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Acts only when the countdown is live, so a user pause or an exit is never turned into an
     * automatic resume. It cancels the timer directly, so onFinish cannot navigate while the
     * screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop the animation (stop drawing new frames)
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour. Instead of finishing, it asks for confirmation through
     * the close dialog and pauses meanwhile.
     */
    @Override
    public void onBackPressed(){

        DialogCerrarRutina dialogFinal = new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Shared by both timer kinds. It empties the bar, plays the whistle if "pito" is on, announces
     * the next exercise if "voz" is on, then moves on to Pause_14 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String nameString = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(nameString + next);

        }

        Intent main = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(main);
        overridePendingTransition(0, 0);
        finish();
    }

//-------------------------------------------------
//  If not a subscriber, load banner
//-------------------------------------------------
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
//-------------------------------------------------
//  Set ad listeners
//-------------------------------------------------
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

//-------------------------------------------------
//  AdMob magic for banner, resume
//-------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

//-------------------------------------------------
//  AdMob magic for banner, onPause
//-------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

//-------------------------------------------------
//  AdMob magic for banner, destroy
//-------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//-------------------------------------------------
//   Loads the interstitial ad, separate from the
//   banner at the bottom of the activity
//-------------------------------------------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor. The callers have already
     * paused the step, so dismissing leaves it paused until the user presses continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, just like the close
            // and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();                }
            });

            // Leaving opens the workout list, shows the interstitial only to non-subscribers, and
            // sets isCanceled before finish so onStop does not arm an automatic resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent i;
                    i = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(i);

                    // Subscribers get no interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();               }
            });
            dialog.show();
        }
    }

}
