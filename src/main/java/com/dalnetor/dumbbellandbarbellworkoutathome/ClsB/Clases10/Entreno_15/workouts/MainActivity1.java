/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF from the app
 * assets, counts down 35 seconds with a seconds label and a progress bar, then plays a whistle,
 * speaks the next exercise and opens the Pause_2 screen. Every button and lifecycle callback talks
 * to the countdown only through the shared isPaused, isCanceled and timeRemaining fields. The
 * running timer checks the two flags on each tick and cancels itself. Resuming means building a
 * fresh timer from the last stored timeRemaining. Banner and interstitial ads are set up unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private int duration ;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the exercise; a running timer reads these on its next
     * 100 ms tick and cancels itself, so setting them has no effect on the label or bar until
     * then.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not interrupted; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, so onStart resumes just those
     * cases and not a countdown the user paused on purpose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Store for subscription flags, separate from the default preferences that hold the "voz" and
     * "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;


    //region Sharedprefrences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(final String item, final boolean status) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(item, status).commit();
    }
    //endregion Sharepreferences


    //region OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        //region rutina

         ejercicioName = this.getResources().getString(R.string.barra_m7_4);
         ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_4);
         ejercicioGif = "barra_m7_4.gif";
         ejercicioVideo = "Cav2_2N9-d8";
         // Spoken after the pause prompt when this exercise ends or is skipped.
         ejercicioNext = this.getResources().getString(R.string.barra_m7_19);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is swallowed: the GIF stays blank, but the
        // timer and buttons still work.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // RUTINA PASAR A DETALLES --------------------------------
        // aqui vamos a pasar los datos del ejercicio a la siguiente clase:
        final String title = ejercicioName;
        // Final copies so the click listener below can capture them and pass them to the detail
        // screen.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // primer ejercicio ---------------------------------------------------
        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);


         ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown stops at its next tick; since isPaused is already true when onStop
                // runs, resumeOnStart is not set, so after returning from the detail screen the
                // timer stays paused until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo",title );
                intent.putExtra("desc",desc );
                intent.putExtra("gif",gif );
                intent.putExtra("video",video );
                startActivity(intent);
            }

        });

        //endregion rutina

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds, used both for the start time (35 × 1000 ms) and as the
        // progress divisor.
        duration = Integer.parseInt("35");


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity1.this);
               }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides: the nested biyearly and yearly checks just repeat the same
        // GONE visibility, and any user without the monthly flag gets the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // Subscribed to the monthly premium upgrade ...
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                // Subscribed to the biyearly premium upgrade...
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    // Subscribed to the yearly premium upgrade
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else{

            setUpBottomBanner();
        }


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local copy that hides the field; it holds the milliseconds saved by the last
                // tick before the pause.
                long timeRemaining = MainActivity1.this.timeRemaining;

                // Each press cancels the timer still running and starts another.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Cancel-then-replace keeps a single live timer even if continue is tapped
                // repeatedly; clearing both flags first stops the new timer from cancelling itself
                // on its first tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity1.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity1.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Pausing only sets the flag; the timer notices it on its next tick.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Also cancelled, so if the user keeps the routine from the dialog, only continue
                // (which clears both flags) restarts the countdown.
                isCanceled = true;

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of this exercise: the countdown cancels on its next tick without
                // calling onCountdownFinish.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity1.this.getResources().getString(R.string.pausa);
                    String nextE = ejercicioNext;
                    ttsManager.initQueue(text + nextE);
                }
                // Unlike onCountdownFinish, no whistle is played and this activity is not
                // finished, so it stays on the back stack beneath Pause_2.
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only pauses, so choosing continue in the dialog leaves the countdown stopped
                // until the continue button is pressed.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the falling progress value drains from the opposite end of the
        // bar.
        progressBar.setRotation(180F);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s × 1000 = 35000 ms, ticking every 100 ms.
        long timeRemaining2 = duration * 1000;

        // First run starts right away; its ticks fill timeRemaining, which the continue button
        // later resumes from.
        countDownTimer = new CountDownTimer(timeRemaining2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Kept current on every tick so a pause loses at most one 100 ms step.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //GOOGLE ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one is closed, so a later exit can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }

        });

            requestNewInterstitial();

         //endregion GOOGLE ADMOB
    }
    //endregion

    //region Resumen partes ciclo de vida


    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every return; the countdown is resumed only when onStop flagged it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked to resume; a paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    //endregion

    //region ClosingMethods
    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks through the exit dialog.
        new MainActivity1.DialogCerrarRutina(MainActivity1.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }
    /**
     * Builds and shows the exit confirmation as a side effect of construction; the instance itself
     * is never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {

            // ---------------------------------------------------
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the routine's exercise list; the interstitial is shown only
                    // to users without the monthly flag.
                    startActivity(new Intent(MainActivity1.this.getApplicationContext(), Clase10ActivityEntreno15.class));
                    if (MainActivity1.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (MainActivity1.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            MainActivity1.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        //GOOGLE ADMOB
                        MainActivity1.this.mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so any tick still pending cancels it before
                    // the activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog only; the countdown resumes when the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

   /**
    * Called by whichever timer reaches zero; it zeroes the bar, since the last tick may have left
    * a small value, then moves to the pause screen.
    */
   private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference has been stored as false.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = MainActivity1.this.getResources().getString(R.string.pausa);
            String nextE = ejercicioNext;
            // Speaks the pause prompt followed straight away by the next exercise name.
            ttsManager.initQueue(text + nextE);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finished so that back from Pause_2 does not return to this spent exercise.
        finish();
    }
    //endregion

    //region GoogleAds


    private void setUpBottomBanner() {
        // The request is marked with the DEVICE_ID test device.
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
        // Forwards the lifecycle to the banner so it pauses, resumes and is released together with
        // the activity.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Loading is asynchronous; the exit button calls show() without checking whether a load
        // has finished.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //endRegion
}
