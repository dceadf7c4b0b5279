/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title and an animated GIF
 * from assets, runs a 35-second countdown with a progress bar, and can speak cues. The shared
 * flags isPaused and isCanceled are how most buttons, lifecycle callbacks and the close dialog
 * stop the running CountDownTimer: its onTick cancels itself the next time it sees either flag
 * set. timeRemaining holds the last tick, so the resume button can build a new timer from that
 * point. When the countdown ends, or the right arrow is tapped, the screen goes to Pause_10; the
 * left arrow goes to Pause_9; each finishes this activity. Users without the monthly subscription
 * flag get a bottom banner and an interstitial on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Private preferences file that holds only the subscription flags; the spoken-cue and whistle
     * settings come from the default shared preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit writes to disk synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences sharedPref;
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by pause and by every action that covers or leaves the screen; the timer is not stopped
     * directly but cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the timer must never resume. It also keeps onStop from arming resumeOnStart once
     * the user has left through an arrow or the exit dialog.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick. It stays 0 until the first tick runs and is
     * the starting length for every timer rebuilt by the resume button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running timer, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait also keeps rotation from recreating the activity, which would
        // restart the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         {
             setContentView(R.layout.activity_clase_ejercicio_giantset);

             ejercicioName = (this).getResources().getString(R.string.man_m3_22);
             ejercicioDesc = (this).getResources().getString(R.string.Desc_man_m3_22);
             ejercicioGif = "man_m3_22.gif";
             ejercicioVideo = "N2RsY3175lM";
             // Name of the exercise that follows. It is spoken when leaving to Pause_10, either by
             // the right arrow or when time runs out.
             ejercicioNext = (this).getResources().getString(R.string.barra_m3_1);

             // Obtener referencia al ImageView
             ImageView imageView = findViewById(R.id.image);
             // Cargar la imagen en el ImageView
             int drawableResourceId = R.drawable.clases_b_08;
             imageView.setImageResource(drawableResourceId);

             TextView titleTextView = findViewById(R.id.titulo);
             titleTextView.setText(ejercicioName);

             gifImageView = (GifImageView) findViewById(R.id.gifImageView);
             try {
             // The whole GIF asset is read into memory. If the read fails, the exception is
             // swallowed and the screen runs without animation.
             byte[] bytes = IOUtils.toByteArray((this).getAssets().open(ejercicioGif));
             gifImageView.setBytes(bytes);
             gifImageView.startAnimation();
             } catch (IOException ex) {
             }

             // Final copies so the anonymous info listener below can capture them.
             final String title = ejercicioName;
             final String desc = ejercicioDesc;
             final String gif = ejercicioGif;
             final String video = ejercicioVideo;

            ImageView imageView9 = findViewById(R.id.ejer9);
            int drawableResourceId9 = R.drawable.ic_tool_8;
            imageView9.setImageResource(drawableResourceId9);

             LinearLayout linearLayoutInfo = findViewById(R.id.info);
             linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     gifImageView.stopAnimation();
                     // Opening the detail screen pauses the workout. Returning does not restart
                     // it; the user must tap the resume button.
                     isPaused = true;
                     Intent mostrar = new Intent(MainActivity9.this, DetailActCls.class);
                     mostrar.putExtra("titulo", title);
                     mostrar.putExtra("desc", desc);
                     mostrar.putExtra("gif", gif);
                     mostrar.putExtra("video", video);
                     startActivity(mostrar);
                 }
             });

             sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

             String duracion = "35";
             // Countdown length in seconds. It is also the divisor that scales the remaining
             // milliseconds to progress units.
             duration = Integer.parseInt(duracion);

             ImageView imageViewInfoGiant = findViewById(R.id.buttonInfoClases);
             imageViewInfoGiant.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     gifImageView.stopAnimation();
                     isPaused = true;
                     new DialogInfoGiantSet(MainActivity9.this);
                 }
             });

             mBottomBanner = findViewById(R.id.av_bottom_banner);
             // Only the monthly flag decides: when it is true the banner is hidden whatever the
             // other flags hold, and when it is false an ad is loaded without checking the
             // biyearly or yearly flags.
             if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                 mBottomBanner.setVisibility(View.GONE);
                 if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                     mBottomBanner.setVisibility(View.GONE);
                     if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                         mBottomBanner.setVisibility(View.GONE);
                     }
                 }
             } else {
                 setUpBottomBanner();
             }

             ImageView imageViewPasua = findViewById(R.id.continuar);
             imageViewPasua.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     gifImageView.startAnimation();
                     isPaused = false;
                     isCanceled = false;
                     // A new timer is built from timeRemaining because a cancelled countdown
                     // cannot continue. The old one is cancelled first so two timers never tick at
                     // once.
                     long remainingTime = timeRemaining;
                     if (countDownTimer != null) {
                         countDownTimer.cancel();
                     }
                     countDownTimer = new CountDownTimer(remainingTime, 100) {

                         public void onTick(long millisUntilFinished) {
                             if (isPaused || isCanceled) {
                                 cancel();
                             } else {
                                 long seconds = millisUntilFinished / 1000;
                                 textView.setText(String.valueOf(seconds));
                                 // Example with duration 35: the divisor is 350, so 35000 ms gives
                                 // 100, 17500 ms gives 50 and 349 ms gives 0.
                                 int progress = (int) (millisUntilFinished / (duration * 10));
                                 progressBar.setProgress(progress);
                                 timeRemaining = millisUntilFinished;
                             }
                         }

                         public void onFinish() {
                             onCountdownFinish();
                         }

                     }.start();
                     // "voz" defaults to true, so spoken cues are on unless the user turned them
                     // off.
                     if (sharedPref.getBoolean("voz", true)) {
                         String txt =getResources().getString(R.string.sn_weiter);
                         ttsManager.initQueue(txt);
                     }
                 }
             });

             ImageView imageViewPause = findViewById(R.id.pausa);
             imageViewPause.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     gifImageView.stopAnimation();
                     if (sharedPref.getBoolean("voz", true)) {
                         String txt =getResources().getString(R.string.sn_pause);
                         ttsManager.initQueue(txt);
                     }
                     // Only the flag is set here. The timer cancels itself at its next tick, at
                     // most about 100 ms later, and timeRemaining keeps the last value for
                     // resuming.
                     isPaused = true;
                 }
             });

             ImageView imageViewL = findViewById(R.id.left);
             imageViewL.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     // Setting both flags stops the timer and keeps onStop from scheduling a
                     // resume for this screen, which is about to finish.
                     isPaused = true;
                     isCanceled = true;
                     if (sharedPref.getBoolean("voz", true)) {
                         String txt =getResources().getString(R.string.pausa);
                         String txt2 = ejercicioName;
                         // Speaks the pause phrase followed by the current exercise name, the one
                         // Pause_9 leads back to.
                         ttsManager.initQueue(txt + txt2);
                     }
                     Intent p = new Intent(MainActivity9.this, Pause_9.class);
                     startActivity(p);
                     // Zero animations make the switch to the rest screen instant.
                     overridePendingTransition( 0, 0);
                     finish();
                 }
             });

             ImageView imageViewR = findViewById(R.id.right);
             imageViewR.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View view) {
                     // Skipping ahead goes to the same rest screen as a finished countdown and
                     // announces the next exercise.
                     isPaused = true;
                     isCanceled = true;
                     if (sharedPref.getBoolean("voz", true)) {
                         String txt =getResources().getString(R.string.pausa);
                         String txt2 = ejercicioNext;
                         ttsManager.initQueue(txt + txt2);
                     }
                     Intent p = new Intent(MainActivity9.this, Pause_10.class);
                     startActivity(p);
                     overridePendingTransition( 0, 0);
                     finish();
                 }
             });

             ImageView imageViewBC = findViewById(R.id.buttonClose);
             imageViewBC.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The dialog builds and shows itself in its constructor. Dismissing it does
                     // not resume the timer; the user taps the resume button.
                     DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);

                     gifImageView.stopAnimation();
                     isPaused = true;
                 }
             });

             ImageView imageViewShare = findViewById(R.id.buttonShare);
             imageViewShare.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     String APP_LINK_HERE="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                     // Sharing pauses the workout because the chooser covers the screen.
                     gifImageView.stopAnimation();
                     isPaused = true;
                     Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, APP_LINK_HERE);
                     startActivity(Intent.createChooser(shareIntent, "Share with"));
                 }
             });


            progressBar = findViewById(R.id.progressBar);
            // Rotated by 180 degrees, the bar drains toward the opposite end as the progress value
            // falls.
            progressBar.setRotation(180);

            textView = findViewById(R.id.timer);

            // The TTS engine is created here, after the listeners are set. Clicks cannot be
            // handled until onCreate returns, so the listeners always find it ready.
            ttsManager = new TTSManager();
            ttsManager.init(MainActivity9.this);

            // The local value in milliseconds (35 × 1000 = 35000) shadows the field, so the tick
            // code reaches the seconds value through MainActivity9.this.duration.
            long duration = this.duration * 1000;

            // Ticks every 100 ms. The displayed seconds are truncated, so 34999 ms shows "34" and
            // the last partial second shows "0".
            countDownTimer = new CountDownTimer(duration, 100) {

                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        long seconds = millisUntilFinished / 1000;
                        textView.setText(String.valueOf(seconds));
                        int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                public void onFinish() {
                    onCountdownFinish();
                }

            }.start();

             // The interstitial is loaded once at the end of onCreate and again after each close,
             // so another ad is requested once one is dismissed.
             mInterstitialAd = new InterstitialAd(getApplicationContext());
             String AD_UNIT_ID = (getResources().getString(R.string.interstitial_ad_unit_id));
             mInterstitialAd.setAdUnitId(AD_UNIT_ID);
             mInterstitialAd.isLoaded();

             mInterstitialAd.setAdListener(new AdListener() {
                 @Override
                 public void onAdClosed() {
                     requestNewInterstitial();
                 }
             });
             requestNewInterstitial(); }
        }

    @Override
    protected void onStart() {
        super.onStart();
        // When onStop interrupted a running timer, a simulated tap on the resume button rebuilds
        // it from timeRemaining and speaks the resume cue. A timer the user paused on purpose
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs only when the timer was actually running; cancelling here stops it at once
        // instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar el diálogo para cerrar la rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);

        // super.onBackPressed is not called, so back only opens the exit dialog and pauses the
        // workout instead of closing the screen.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the full time elapses. It zeroes the bar, plays the whistle if "pito" is on
     * (default true), announces the next exercise and moves to Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt =getResources().getString(R.string.pausa);
            String txt2 = ejercicioNext;
            ttsManager.initQueue(txt + txt2);
        }

        Intent p = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(p);
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // The request marks the listed device as a test device.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }


    /**
     * Confirmation dialog for leaving the workout. All its work happens in the constructor, and
     * the created object is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, which leaves the workout
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonRetornarF = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonRetornarF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit goes to the workout overview screen. The interstitial is shown only
                    // when the monthly flag is false; the nested reads change nothing.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps the onStop that follows finish from arming a resume.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // The banner is released with the activity, and onResume and onPause forward the lifecycle
        // so it stops refreshing while hidden.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Each call builds a fresh request with the test device and starts loading the next
     * interstitial.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
