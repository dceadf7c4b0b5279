/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise title and an asset GIF,
 * counts down 35 seconds with a number and a progress bar, then whistles, announces the next
 * exercise and moves to the Pause_14 screen. The isPaused and isCanceled flags are shared by both
 * timers' tick callbacks, the button and dialog handlers and the lifecycle methods. A tick that
 * sees either flag set cancels its own timer, and the continue button builds a fresh timer from
 * timeRemaining. Subscription flags in a private preferences file decide whether ads appear, while
 * the voice and whistle switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity{

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds, set to 35 in onCreate. Both timers also use it as the
     * divisor that turns remaining milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until the first
     * such tick, and the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart when it resumes
     * the countdown. A countdown the user paused is therefore never resumed automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise texts and asset names. ejercicioNext is spoken when moving forward, and
     * ejercicioName is spoken when moving back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the voice and
     * whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item id that was never saved reads as false, which counts as not subscribed and turns ads
     * on.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }


    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m9_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_2);
        // This asset name is used both to load the GIF below and as the "gif" extra sent to the
        // detail screen.
        ejercicioGif = "barra_m9_2.gif";
        ejercicioVideo="47O2YtExQQg";
        ejercicioNext = getResources().getString(R.string.barra_m9_12);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty.
        // The timer and buttons set up below still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies of the exercise strings, read by the info click listener when it builds its
        // Intent.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView3 = findViewById(R.id.ejer13);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the running timer cancel itself on its next tick. While
                // the detail screen is open the countdown stays stopped, and onStop will not
                // schedule a resume because isPaused is already true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                // Iniciar la actividad
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed here, and sharedPref is not read for it.
        String durationStrP = "35";
        duration = Integer.parseInt(durationStrP);


        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        ////////////////////////////COMPRAS/////////////////////////////////////////////////////////

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides the banner. When it is true the banner is hidden, and
            // the nested checks just hide it again. When it is false the banner is requested
            // whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        //////////////////////TEMPORIZADOR///////////////////////////////////////////////////////////
        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time saved by a tick, not from the full
                // duration. The old timer is cancelled first, so only the new one runs.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks are requested every 100 ms, which is what gives the pause flags their
                // short reaction time.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // For example, with duration 35 and 17500 ms left, 17500 / 350 gives
                            // 50, so the bar sits at half.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" key has never been saved.
                if(sharedPref.getBoolean("voz", true) == true) {
                    String lblContinue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(lblContinue);
                }
            }
        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true) == true) {
                    String lblPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(lblPause);
                }
                isPaused = true;
            }
        });


        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of reaching onFinish after this activity has moved on.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                    String lblPause = getResources().getString(R.string.pausa);
                    String voicePause = ejercicioName;
                    ttsManager.initQueue(lblPause+voicePause);
                }

                // Going back opens Pause_13, while forward and the normal finish open Pause_14.
                // The zero-argument transition and finish() make the swap instant and keep this
                // screen off the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                    String lblPause = getResources().getString(R.string.pausa);
                    String voicePause = ejercicioNext;
                    ttsManager.initQueue(lblPause+voicePause);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // The dialog only pauses the workout. Staying in it needs the continue button to
                // restart the countdown.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // progressBar and textView must be assigned before the timer below starts, because its
        // onTick and onCountdownFinish write to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before any click or timer callback can fire, since those only
        // run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 gives 35000 ms for the first run. Later runs are started by the continue
        // button from timeRemaining.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100){
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    int seconds = (int) (millisUntilFinished  / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish(){
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded now and reloaded after every close, so the exit dialog can
        // show one that has already loaded.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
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
    protected void onStart(){
        super.onStart();
        // The GIF restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays stopped until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. Cancelling here stops
        // ticks and onFinish while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the workout and asks through the
        // close dialog.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer ran to the end. The whistle is played if "pito"
     * is on (the default), the next exercise is announced if voice is on, and the activity then
     * hands off to Pause_14 and finishes so Back cannot return to a finished exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true) == true) {
            String lblPause = getResources().getString(R.string.pausa);
            String voicePause = ejercicioNext;
            ttsManager.initQueue(lblPause+voicePause);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Building an instance creates, wires and shows the close dialog at once. No reference to it
     * is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, dismissing it with Back or a tap outside leaves
            // the workout paused, just like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ButtonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = dialog.findViewById(R.id.buttonContinuar);
            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting returns to the Clase13ActivityEntreno6 screen. The interstitial is
                    // shown only when the monthly flag is false, and isCanceled stops any timer
                    // that is still ticking before finish().
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // Request from AdMob for banner ads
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used for the first interstitial load in onCreate and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestB);
    }


}
