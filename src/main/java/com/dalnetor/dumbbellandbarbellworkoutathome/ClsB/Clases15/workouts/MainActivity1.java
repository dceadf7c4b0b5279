/*
 * Runs one timed exercise screen: it shows an animated GIF from assets, counts down 35 seconds,
 * and then hands off to the rest screen. A single CountDownTimer ticks every 100 ms and updates
 * the seconds text, the progress bar and the stored remaining time, until pausing or cancelling
 * makes its next tick stop it. Resuming, whether from the continue button or from onStart after
 * the screen was hidden, builds a new timer from that stored remaining time. The voice cues,
 * whistle, banner and interstitial ads, and the exit dialog depend on default preferences and on
 * subscription flags read from a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise; the pause flags, remaining time and timer are shared by all the click
 * listeners, the lifecycle callbacks and the timer's own ticks.
 */
public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate: the display name, the description, the GIF asset name,
     * the video id, and the name spoken when announcing the next exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * When either flag is true, the next timer tick cancels the running timer. Pause sets only
     * isPaused, while skipping and exiting also set isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart restarts it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it drives both the initial timer length and the progress
     * scaling.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TextView textView;
    private TTSManager ttsManager = null;

    // Subs

    public static final String PREF_FILE = "MyPrfDB";
    // Device ID
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    // Inter
    private InterstitialAd mInterstitialAd;
    // penel ad
    private AdView mBottomBanner;
    // GIF
    private GifImageView gifImageView;

    // Boolean para Subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unset key reads as false, so a user who has never subscribed is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Screen orientation Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The next-exercise name is read from the same string resource as the current name.
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";
        ejercicioNext = getResources().getString(R.string.man_m3_1);


        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);
        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF View
        gifImageView = findViewById(R.id.gifImageView);
        // GIF Set
        InputStream gifInputStream;
        // The whole GIF asset is read into memory before it is handed to the view. On IOException
        // the view is left without an animation and the screen carries on.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies that the anonymous click listener below can capture and pass to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image1 = (ImageView) this.findViewById(R.id.ejer1);
        image1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutMasInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the details stops the GIF and pauses the countdown; the user has to press
        // continue to resume it.
        layoutMasInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Clase
                Intent start_details = new Intent(MainActivity1.this, DetailActCls.class);
                start_details.putExtra("titulo", titu);
                start_details.putExtra("desc", des);
                start_details.putExtra("gif", g);
                start_details.putExtra("video", v);
                startActivity(start_details);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String nStr = "35";
        // The fixed "35" gives a 35-second exercise. The progress math below relies on this number
        // being positive.
        duration = Integer.parseInt(nStr);


        // Mas Info
        ImageView buttonMasInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        buttonMasInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity1.this);
            }
        });

        // ads or no ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set. Only when that flag is false is
        // the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // show ads
            setUpBottomBanner();
        }

        //Reiniciar Cronometro
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue clears both flags, so a screen that was skipped or left through the exit dialog
        // can also be restarted from here.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming always starts a new timer from the last recorded remaining time. The
                // earlier timer is cancelled first.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        // Pause works by letting the next tick cancel this timer. timeRemaining is
                        // only updated on active ticks, so it keeps the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress runs from 100 down to 0 because it divides by duration*10
                            // ms. With duration 35, 35000/350 = 100 and 17500/350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();}
                }.start();

                // The resume cue is spoken only when the "voz" preference is on; a missing
                // preference counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Pausar Cronometro
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause only raises the flag. The timer keeps running until its next tick, at most 100 ms
        // later, cancels it, and timeRemaining keeps the value from the tick before.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop gif
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        // Salir
        ImageView buttonSalir = (ImageView) findViewById(R.id.left);
        // The exit icon shows the confirm dialog and also marks the timer as cancelled, so onStop
        // will not schedule a resume.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        // Saltar
        ImageView buttonSaltar = (ImageView) findViewById(R.id.right);
        // Skip stops the timer through the flags and announces the pause plus the next exercise
        // name. It opens the rest screen without a transition animation and without finishing this
        // activity.
        buttonSaltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String textoFinal = texto + ejercicioNext;
                    ttsManager.initQueue(textoFinal);
                }
                // Pausa
                Intent start_details = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(start_details);
                MainActivity1.this.overridePendingTransition(0, 0);
            }
        });


        // Cerrar
        ImageView buttonCerrar = (ImageView) this.findViewById(R.id.buttonClose);
        // Unlike the exit icon, the close icon only pauses, so pressing continue in the dialog
        // leaves a resumable countdown.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, because the chooser takes the user away from the
        // screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Rotate Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it visibly drain in the opposite direction as the
        // progress falls from 100 to 0.
        progressBar.setRotation(180);

        // Cronometro
        textView= (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The timer runs for duration seconds in milliseconds, so 35 gives 35000.
        long millisInFuture = 1000 * duration;
        long countDownInterval = 100;
        // The initial timer uses the same tick logic as the resume timer, and both call
        // onCountdownFinish when they run out.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded once here and again after each close, so that an ad can be
        // ready when the user exits through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString
                (R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading in onAdClosed replaces the ad that was just shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Init GIF
        gifImageView.startAnimation();
        // Clearing the flag before performClick means the auto-resume happens only once per
        // stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for auto-resume. A timer the user had paused stays
        // paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //  GIF
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly. It pauses and asks for confirmation through the same dialog as
     * the close icon.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor. Callers create it only for
     * that side effect and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Código para mostrar el cuadro de diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by back or an outside tap, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar2 = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       dialog.dismiss();
                                                   }
                                               }
            );
            // Confirming exit opens the class list screen and then finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(getApplicationContext(), ClaseB_15Activity.class);
                                                   MainActivity1.this.startActivity(intent);
                                                   // The interstitial is shown only when the monthly
                                                   // subscription flag is false, the same test that
                                                   // controls the banner.
                                                   if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                                       // already subscribes compra
                                                       if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                                           // already subscribes compra
                                                           getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                                       }
                                                   } else {
                                                       // show ads
                                                       mInterstitialAd.show();
                                                   }
                                                   // Setting isCanceled before finish() keeps onStop
                                                   // from flagging a resume while the activity closes.
                                                   isCanceled = true;
                                                   dialog.dismiss();
                                                   finish();
                                               }
                                           }
            );
            buttonContinuar2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                }
            );
            dialog.show();
        }
    }

    /**
     * Called when either timer runs out. It zeroes the bar, plays the optional whistle and voice
     * cue, and moves to the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle follows the "pito" preference, which defaults to on when unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // voice
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String textoFinal = texto + ejercicioNext;
            ttsManager.initQueue(textoFinal);
        }

        // next activity
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        // Unlike skip, natural completion finishes this activity, so back from the rest screen
        // does not return here.
        startActivity(intent);
        MainActivity1.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that adds the DEVICE_ID test device. It is called
     * only when no monthly subscription flag is set.
     */
    private void setUpBottomBanner() {
        // banner @ bottom app
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }

    /**
     * The banner may be hidden but is never null after onCreate. These checks keep the lifecycle
     * forwarding working if findViewById returns null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) mBottomBanner.destroy();
    }


    /**
     * Each call builds a fresh request with the same test device and replaces whatever ad the
     * interstitial holds.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
