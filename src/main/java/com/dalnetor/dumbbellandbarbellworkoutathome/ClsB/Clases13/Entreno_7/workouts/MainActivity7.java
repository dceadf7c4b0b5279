/*
 * Runs one timed exercise step of a workout: it shows an animated GIF from the assets and counts
 * down 35 seconds with a progress bar, a number and optional spoken and whistle cues. When the
 * countdown ends or the left or right arrow is tapped, it opens the Pause_8 or Pause_7 screen and
 * finishes itself. Pausing works by setting isPaused or isCanceled; the running CountDownTimer
 * sees these on its next tick and cancels itself. Resuming builds a new timer from timeRemaining.
 * The onStop and onStart pair saves and restores a running countdown the same way. Ads appear
 * unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences of the app, read for the "voz" (voice) and "pito" (whistle) switches;
     * both count as on when never set.
     */
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It scales both the starting milliseconds and the progress
     * divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Pause and cancel flags are polled by every timer's onTick rather than the timer being
     * stopped directly, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick has run and is the
     * starting point when "go" rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in the separate "MyPrfDB" file opened with mode 0 (private), not in
     * the default preferences used for the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unknown key reads as false, so a user with no stored flag is treated as not subscribed
     * and sees ads.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m6_13);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_13);
        ejercicioGif = "man_m6_13.gif";
        ejercicioVideo = "eYD9KZj9yP8";
        ejercicioNext = getResources().getString(R.string.man_m6_7);

        ImageView clasePlan = findViewById(R.id.image);
        clasePlan.setImageResource(R.drawable.clases_b_07);

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        //imagen
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] gifFromAssets = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifFromAssets);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Descripcion del ejercicio
        final String titulo  = ejercicioName;
        // These final copies are captured by the anonymous click listener below, which opens the
        // detail screen.
        final String desc  = ejercicioDesc;
        final String gifName  = ejercicioGif;
        final String videoId  = ejercicioVideo;

        //imagen ejercicios
        ImageView ejerImg = (ImageView) findViewById(R.id.ejer7);
        ejerImg.setImageResource(R.drawable.ic_tool_8);

        // Progreso Dialogo Ejercicio
        LinearLayout infoRut = (LinearLayout) findViewById(R.id.info);

        infoRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen only sets the pause flag; the countdown stays halted
                // until "go" is pressed on return.
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "35" gives a 35 second exercise: 35 × 1000 = 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView buttonInfoREI = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoREI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Creating the helper is all that is needed; the constructed object is not used
                // afterwards.
                DialogInfoGiantSet DialogInfoGiantSet=new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        // Publicidad admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // checks hide it again; when false a banner is requested regardless of the other two
        // flags.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // Go
        ImageView go = (ImageView) findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continuar con el tiempo actual
                long initial = timeRemaining;
                // The old timer is cancelled first so that two timers never write the text, the
                // progress bar and timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initial, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel requested since the last tick stops this timer here,
                        // leaving timeRemaining at the last value written.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Dividing by duration × 10 maps the remaining time to a 0–100 scale:
                            // 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining  = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String CoutTimer= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(CoutTimer);
                }
            }
        });

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The GIF stops right away, but the timer only stops on its next tick when it sees
                // this flag.
                isPaused = true;
            }
        });

        //Pause 7
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any pending tick cancels the timer instead
                // of finishing and opening Pause_8 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String CoutTimer= getResources().getString(R.string.pausa);
                    final String Texto = ejercicioName;
                    ttsManager.initQueue(CoutTimer + Texto);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Pause 8
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // The right arrow announces the next exercise and goes to Pause_8, the same target
                // as a finished countdown; the left arrow above announces the current exercise and
                // goes to Pause_7.
                if (sharedPref.getBoolean("voz", true)) {
                    String CoutTimer= getResources().getString(R.string.pausa);
                    final String Texto = ejercicioNext;
                    ttsManager.initQueue(CoutTimer + Texto);
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cancel
        ImageView buttonClos = (ImageView) findViewById(R.id.buttonClose);
        buttonClos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows itself when constructed, and the countdown is paused
                // while it is open.
                DialogCerrarRutina DialogCerrarRutina =new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShar = (ImageView) findViewById(R.id.buttonShare);
        buttonShar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // rotate
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is set up before the first timer starts so later cues have an
        // initialised engine.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        long initialCount = duration * DateUtils.SECOND_IN_MILLIS;
        // The first run counts down from the full 35000 ms with a tick every 100 ms; each later
        // resume uses the copy built in the "go" listener, which starts from timeRemaining
        // instead.
        countDownTimer = new CountDownTimer(initialCount, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining  = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id) );

        mInterstitialAd.isLoaded();

        // After an interstitial closes, a fresh one is requested so the next exit can show a
        // loaded ad.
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
        gifImageView.startAnimation();
        // The flag is cleared before the simulated "go" click so the restart happens once per
        // stop/start cycle. The click restarts from timeRemaining and replays the "continue" voice
        // cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; one the user paused
        // stays paused after the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina DialogCerrarRutina =new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without seeing a pause or cancel flag. It empties the
     * bar, plays the cues and hands over to the next rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle and the voice are controlled separately, and both default to on when the
        // preference was never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String CoutTimer= getResources().getString(R.string.pausa);
            final String Texto = ejercicioNext;
            ttsManager.initQueue(CoutTimer + Texto);
        }

        // No animation between screens, and finish() removes this step from the back stack so back
        // from the pause screen does not return to a finished exercise.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Publicidad admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /*requesting for bottom banner*/
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID
        // to get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF0123456") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both banner listener callbacks are empty, so loading and closing the banner trigger
        // nothing here.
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
        // The banner is paused, resumed and destroyed along with the activity so it does not keep
        // refreshing while hidden.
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

    /** Called before the activity is destroyed.*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request new Interstitial
    private void requestNewInterstitial() {
        // Every interstitial request uses the same builder settings as the banner, including the
        // DEVICE_ID test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Dialogo
    private class DialogCerrarRutina{

        /**
         * Builds and shows a modal dialog with three controls. Two only dismiss it, leaving the
         * exercise paused; the third leaves the workout.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog=new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog; like the close icon,
            // this leaves isPaused true.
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

            // Exiting opens the workout's overview activity, may show an interstitial, marks the
            // step cancelled and finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

                    // Only a false monthly flag shows the interstitial; when it is true the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the step cancelled keeps any pending tick from finishing the
                    // countdown and starting Pause_8 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // "Continue" only closes the dialog; the user still has to press "go" to restart the
            // countdown.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
