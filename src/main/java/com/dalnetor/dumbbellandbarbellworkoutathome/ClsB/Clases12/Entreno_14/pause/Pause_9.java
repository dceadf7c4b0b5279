/*
 * Runs a 60-second get-ready countdown before the next exercise, showing a title, an animated gif,
 * a draining progress bar and the seconds left, then opens MainActivity9 when time runs out.
 * Pausing works by flags: handlers set isPaused or isCanceled, and the running timer cancels
 * itself on its next tick. timeRemaining keeps the last tick's value so the continue button can
 * build a fresh timer from it. onStop and onStart use resumeOnStart to halt a running countdown
 * while the screen is hidden and restart it on return. The banner ad appears only when the monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every screen action that leaves or interrupts the countdown first sets isPaused and/or
 * isCanceled, because the timer itself is cancelled only from inside its own onTick.
 */
public class Pause_9 extends AppCompatActivity  {

    /**
     * Name of the private preference file that holds subscription flags, separate from the default
     * preferences used for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is spoken when going back, and ejercicioName when moving forward or
     * finishing; both are set from the same string resource.
     */
    String ejercicio0Name ;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick; setting this to true makes the next tick cancel the timer, which
     * keeps timeRemaining at its last value.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by navigation or exit; like isPaused, it stops the timer at
     * its next tick.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;

    /**
     * Milliseconds left at the most recent tick that ran unpaused; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only what it
     * paused itself.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields read the same resource, so the back and forward announcements speak the
        // same text.
        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";

        final TextView ejercicioTitle = (TextView) findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The gif is read from assets into memory; if the asset cannot be opened, the exception is
        // swallowed and the view stays empty without stopping the screen.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewEjerT = (ImageView) findViewById(R.id.ejer9);
        imageViewEjerT.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageViewEjerT.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies are needed because the anonymous listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Pauses before opening the detail screen, so the onStop that follows does not set
        // resumeOnStart; the user has to press continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(getApplicationContext(), DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        /* --> MOSTRAR BANNER WEB */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other flags say, and the nested checks only repeat the same GONE setting. When it is
        // false an ad is requested, even if the biyearly or yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide BANNER
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide BANNER
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide BANNER
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else{
            setUpBottomBanner();
        }


        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //  PROGRESS BAR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60, so the first timer runs for 60 000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation mirrors the bar, so as progress falls it drains from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;


        /* -> BOTÓN INFO / TIPS */
        ImageView button = (ImageView)findViewById(R.id.buttonInfoClases);
            // The tips dialog pauses the countdown, and nothing in the listener resumes it, so the
            // continue button must be pressed afterwards.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClase9Entreno6(Pause_9.this);
                }
            });


        // Ticks every 100 ms. The same tick and finish logic is repeated in the continue handler's
        // timer, so any change must be made in both places.
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0–100. For example, with duration 60, 30 000 ms
                    // gives 30000 / 600 = 50, and 60 000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so after a pause it holds the value from the
                    // last tick before the flag was set, at most about 100 ms old.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing happens here rather than in the button handlers; the timer stops
                    // itself on the first tick after a flag is set.
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // "pito" (whistle) and "voz" (voice) both default to true in the default
                // preferences, so sound and speech stay on until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }
                progressBar.setProgress(0);


                // Passing 0, 0 to overridePendingTransition removes the switch animation.
                // finishAffinity then closes this activity and the ones below it in the same task,
                // unlike the arrow buttons, which close only this one.
                Intent intent = new Intent(getApplicationContext(), MainActivity9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        }.start();


        /* --> Botón Stop / Cerrar */
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // The close dialog opens first and the countdown is paused after; the dialog's dismiss
        // buttons do not resume it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Botón Compartir */
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Pauses before the share chooser takes focus, so the countdown stays stopped until the
        // user presses continue.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        /* BOTÓN CONTINUAR */
        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        // Clears both flags and starts a new timer from timeRemaining, because a cancelled timer
        // is not restarted. onStart also triggers this handler through performClick when resuming
        // after onStop.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(word);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // If no unpaused tick has run yet, timeRemaining is still 0 and the new timer
                // starts with no time left.
                long millisInFuture = timeRemaining;

                // Cancels the old timer so two timers cannot both drive the text, bar and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its total is timeRemaining, but the progress divisor still uses the full
                // duration. For example, resuming with 20 000 ms left starts the bar at 20000 /
                // 600 = 33, not 100.
                countDownTimer = new CountDownTimer(millisInFuture,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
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

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio0 = ejercicioName;
                            ttsManager.initQueue(ejercicio0);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(getApplicationContext(), MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        /* BOTÓN PAUSA */
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        // Only raises the flag; the timer stops on its next tick, and timeRemaining keeps the
        // value to resume from.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        /* <-- BOTÓN ANTERIOR */
        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        // Setting isCanceled stops the pending timer's ticks, so onFinish cannot fire and open
        // MainActivity9 after the user has already gone back to MainActivity8.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }
                Intent intent = new Intent(getApplicationContext(), MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* BOTÓN PRÓXIMO --> */
        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        // Skips the rest of the countdown and goes to MainActivity9 straight away; the flags stop
        // the old timer in the same way as the back arrow.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent intent = new Intent(getApplicationContext(), MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the gif on every return to the foreground. Because resumeOnStart is cleared before
     * the click, the resume happens only once per stop.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that was already paused or cancelled is left alone, so a screen the user paused
     * on purpose does not resume by itself later.
     */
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
     * The default finish on back is replaced by the confirmation dialog, and the countdown is
     * paused while it is shown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /* --> MOSTRAR BANNER WEB*/
    private void setUpBottomBanner() {
        // addTestDevice marks the device with DEVICE_ID as a test device, so that device receives
        // test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // The ad view's pause, resume and destroy calls follow this activity's lifecycle, and each
        // call is guarded in case no banner was found.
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
     * Its constructor builds and shows the dialog right away, so creating an instance is all a
     * caller needs to do.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so the pending timer stops at its next tick, then leaves for
            // Clase12ActivityEntreno14.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled =true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));

                }
            });

            // This Continue button only closes the dialog; the countdown stays paused until the
            // screen's own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
