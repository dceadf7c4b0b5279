/*
 * Runs one timed exercise screen of a workout sequence, showing the exercise name, a looping GIF
 * read from assets and a 35-second countdown on a text view and a progress bar, with spoken cues
 * and an optional whistle. Pausing is cooperative: click handlers and lifecycle callbacks set
 * isPaused or isCanceled, the running timer cancels itself on its next tick, and the continue
 * button builds a new timer from the last recorded timeRemaining. Finishing the countdown or
 * pressing next opens Pause_10, previous opens Pause_9, and the close button or back key opens an
 * exit dialog. Banner and interstitial ads appear only when the stored monthly subscription flag
 * is false.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that halts or leaves the countdown; a running timer reads it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen or exits the routine, so no later tick updates
     * the views or records time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue handler starts its new
     * timer from this value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also sets the divisor for the progress value.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Name of the preferences file holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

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
     * A key that was never written reads as false, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

//        EJERCICIOS

        ejercicioName = getResources().getString(R.string.man_m7_18); //nombre
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18); //descripción
        ejercicioGif = "man_m7_18.gif"; //GIF
        ejercicioVideo = "msdFFXKj_Sw"; //YOUTUBE
        ejercicioNext = getResources().getString(R.string.man_m7_15); //প্রস্তাবিত পরবর্তী ব্যায়াম

        ImageView ejercicio = (ImageView)findViewById(R.id.image);
        TextView title = (TextView)findViewById(R.id.titulo);
        ejercicio.setImageResource(R.drawable.clases_b_04);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen runs without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

//        DESCRIPCIÓN

        final String finalEjercicioName = ejercicioName;
        // Final copies let the anonymous click listener below capture the exercise data.
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

//        IMÁGENES

        ImageView imagen45 = (ImageView)findViewById(R.id.ejer9);
        imagen45.setImageResource(R.drawable.ic_tool_8);

//        DESCRIPCIÓN

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen only sets isPaused: the timer stops at its next tick, and the
        // user must press continue to resume from timeRemaining.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                    Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                    i.putExtra("titulo", finalEjercicioName);
                    i.putExtra("desc", finalEjercicioDesc);
                    i.putExtra("gif", finalEjercicioGif);
                    i.putExtra("video", finalEjercicioVideo);
                    startActivity(i);
            }
        });

        // The voice ("voz") and whistle ("pito") settings live in the default preferences and
        // count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);

//        DURACIÓN

        duration = Integer.parseInt("35");

//        INFO

        ImageView buttonInfoExercise = (ImageView)MainActivity9.this.findViewById(R.id.buttonInfoClases);
        buttonInfoExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is built and shown by its constructor; the reference is not used
                // afterwards.
                DialogInfoSuperSet imageDialog = new DialogInfoSuperSet(MainActivity9.this);
            }
        });

//        BANNER

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the nested checks find, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
//        CONTINUAR

        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes after any pause. Both flags are cleared first so the new timer's ticks are
        // accepted, and the old timer is cancelled so two timers never drive the same views.
        // Example: paused with 20400 ms left, continue starts a 20400 ms timer and the text shows
        // 20 at its first tick. The spoken cue is queued after the timer starts.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0 in step with the time left: with
                            // duration 35 the divisor is 350, so 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled tick stops this timer without touching
                            // timeRemaining, which keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true)) {
                    String textInfo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textInfo);
                }
            }
        });

//        PAUSA

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops itself at its next tick, and timeRemaining
        // holds what that timer last recorded.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String textInfo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textInfo);
                }
                isPaused = true;
            }
        });

//        ANTERIOR EJERCICIO

        ImageView anterior = (ImageView)findViewById(R.id.left);
        // Both flags are set before leaving, so the timer's next tick cancels it and it cannot
        // reach onCountdownFinish and open a second pause screen. The spoken text is the pause
        // phrase followed by this exercise's own name.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }

                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//      SIGUIENTE EJERCICIO

        ImageView siguiente = (ImageView)findViewById(R.id.right);
        // Skips ahead to the same screen as onCountdownFinish, without the whistle, after halting
        // the timer.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }

                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

//        CERRAR

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        // Shows the dialog and halts the timer; the dialog's continue button only dismisses it, so
        // resuming still needs the continue button on this screen.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

//        TIEMPO

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end as the progress value
        // changes.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered, which works because they use it only when
        // clicked; the first timer speaks no cue when it starts.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        long millisInFuture = duration * 1000;
        // First run of the countdown from the full duration; its tick logic matches the continue
        // handler's timer, so pausing and resuming behave the same for both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // The listener reloads the interstitial after every close, so a fresh ad is loaded for the
        // next exit through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; onStart also runs right after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the countdown restarts from timeRemaining with the
            // same flag resets, new timer and voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the screen directly; leaving goes through
     * the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        // Show exit dialog
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the countdown: it resets the bar, plays the whistle and the spoken cue as the
     * settings allow, then replaces this screen with Pause_10 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        Intent i = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers create it and drop the
     * reference.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close icon
            // and continue button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens the routine screen, shows the interstitial only when the monthly flag is
            // false, and marks the countdown cancelled before finishing, so the timer cancels
            // itself at its next tick instead of reaching onCountdownFinish.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno15.class);
                    MainActivity9.this.startActivity(i);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                     if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                         if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                         }
                     }
                    }else{
                    mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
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

        if (mBottomBanner != null) {
            // The banner is paused, resumed and destroyed along with the activity's own lifecycle.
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
     * Loads a new interstitial with a test-device request; it is called once from onCreate and
     * again from onAdClosed after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
