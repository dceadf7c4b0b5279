/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * assets, counts down 35 seconds on a text timer and a progress bar, and then opens the Pause_4
 * screen. The countdown ticks, the controls and the lifecycle methods all share the isPaused and
 * isCanceled flags: any control that pauses or leaves the screen sets them, and the running timer
 * cancels itself at its next tick. The continue button builds a fresh timer from timeRemaining,
 * and onStop/onStart use that same button to suspend and resume a running countdown. Purchase
 * flags stored in preferences decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Test device identifier passed to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise data is filled in onCreate; ejercicioNext is the name spoken when moving forward to
     * the next screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // interstitial ad
    private InterstitialAd mInterstitialAd;

    //Banners
    private AdView mBottomBanner;

    //SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, which are
     * separate from the PREF_FILE store used for purchase flags.
     */
    private SharedPreferences sharedPref;

    //Get Shared Preference into the method
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE; purchase flags live in this named file, not in the
        // default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
    }

    // Get subsItem key Value
    public boolean getSubscribeItemValueFromPref(String subscribeItem)
    {
        // Returns false for a key that was never saved, so a new install counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeItem,false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean isPurchased)
    {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeItem,isPurchased).commit();
    }

    /**
     * Created near the end of onCreate; the listeners and timer callbacks that speak through it
     * only run later, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by controls that stop the countdown but stay on this screen (pause, info, detail, share,
     * close); continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit); a tick that sees it cancels the timer just
     * as it does for isPaused.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts the countdown from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, so onStart resumes it and does not
     * restart a timer the user paused.
     */
    private boolean resumeOnStart = false;

    // gif
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds, also used to scale the progress bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen in portrait.
        setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // Asset file name read below and also passed to the detail screen.
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.barra_m1_10);

        // image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // --- titulo-----------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gif --------------------------------------
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; on IOException the view stays empty and the
            // screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies that the anonymous click listener below can capture.
        final String titulo_detalle = ejercicioName;
        final String desc_detalle = ejercicioDesc;
        final String gif_detalle = ejercicioGif;
        final String video_detalle = ejercicioVideo;

        // Footer-----------------

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Detalle------------------
        final LinearLayout Linear = findViewById(R.id.info);
        // Opens the detail screen with four extras. Setting isPaused makes the timer cancel
        // itself, and because onStop then sees a paused state, the user must press continue after
        // returning.
        Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Llamada a la siguiente actividad
                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titulo_detalle);
                i.putExtra("desc", desc_detalle);
                i.putExtra("gif", gif_detalle);
                i.putExtra("video", video_detalle);
                startActivity(i);
            }
        });

        //Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which gives 35000 ms for the first countdown.
        duration = Integer.parseInt("35");


        //find the buttonInfo layout
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(MainActivity3.this);
            }
        });

        // Banner
        //BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Reads only the monthly flag: if it is stored as purchased the banner is hidden,
        // otherwise an ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining. The old timer is cancelled first so that two timers never
        // update the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled  = false;
                final long time = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the same tick and finish logic as the initial countdown, but
                // starting from the remaining time.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 100 down to 0; e.g. 35000 / (35 * 10) =
                            // 100, and after half the time 17500 / 350 = 50.
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself once paused or cancelled, so timeRemaining
                            // keeps the last value shown.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextSection = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextSection);
                }
            }
        });

        // Pausar
        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it within one 100 ms tick and cancels.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String TextSection = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextSection);
                }

                isPaused = true;
            }
        });

        // anterior Actividad
        ImageView left = findViewById(R.id.left);
        // Goes back to Pause_3. isCanceled is set first so the old timer stops, and finish()
        // removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String TextSection = pausa + ejercicioName;
                    ttsManager.initQueue(TextSection);
                }

                // No transition animation, so the swap between screens is instant.
                final Intent a = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // siguiente Actividad
        ImageView right = findViewById(R.id.right);
        // Skips ahead to Pause_4, which is the same screen reached when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String TextSection = pausa + ejercicioNext;
                    ttsManager.initQueue(TextSection);
                }

                final Intent a = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(a);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // cerrar Actividad
        ImageView closeImg = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses the countdown while it is open.
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Shares a plain-text store link through the system chooser and pauses the countdown while
        // away.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String appPackageName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The views are assigned before the initial timer starts, because its ticks write to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress
        // falls.
        progressBar .setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // duration is in seconds; the timer needs milliseconds (35 * 1000 = 35000).
        final long time = duration * 1000;

        // initial countdown for the exercise
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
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

        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    /**
     * Also starts the GIF on the first start. On a resume it goes through the continue button's
     * logic, which rebuilds the timer and speaks the resume cue.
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
     * Suspends only a running countdown: it marks the timer as paused, remembers to resume, and
     * cancels the timer directly because no tick may arrive once the screen is stopped.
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
     * Back asks for confirmation through the exit dialog instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance shows the dialog immediately; the object itself is not kept.
     */
    private class  DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by touching outside it or pressing back; the countdown
            // stays paused until continue is pressed.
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

            // Returns to the Clase9ActivityEntreno9 screen. The interstitial is shown only when
            // the monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer as cancelled before finish() so it cannot reach
                    // onCountdownFinish and open Pause_4.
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
     * Called when a countdown ends: it clears the progress bar, whistles if "pito" is on,
     * announces the next exercise if "voz" is on, and replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String TextSection = pausa + ejercicioNext;
            ttsManager.initQueue(TextSection);
        }

        final Intent a = new Intent(MainActivity3.this, Pause_4.class);
        MainActivity3.this.startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }

    // banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build(); // remove the addTestDevice(..) when releasing app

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
     * Forwards the lifecycle to the banner; the null checks skip the call if the banner view was
     * not found.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // interstitial
    private void requestNewInterstitial() {
        // Loads the interstitial ahead of time; it is shown from the exit dialog and reloaded in
        // onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build(); // remove the addTestDevice(..) when releasing app

        mInterstitialAd.loadAd(adRequest);
    }
}
