/*
 * Runs one timed exercise screen: it shows the exercise title and looping animation, counts down
 * with a seconds label and a progress bar, and then moves to a pause screen. Control is shared
 * through isPaused and isCanceled: the click handlers and lifecycle methods only set these flags,
 * and the timer's onTick cancels itself when it sees either one set. timeRemaining keeps the last
 * ticked value so the continue button can start a replacement timer from that point. onStop and
 * onStart use resumeOnStart to freeze a running countdown while the screen is hidden and restart
 * it when it returns. A bottom banner and an interstitial on exit are used only when the monthly
 * subscription flag read from PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from the default preferences in sharedPref, which hold the "voz" and "pito" sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It sets the timer length (duration * 1000 ms) and also the
     * progress divisor (duration * 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by every control that leaves or interrupts the countdown. A running timer checks it on
     * each tick and cancels itself, so pausing needs no direct reference to the timer.
     */
    private boolean isPaused = false;
    /**
     * Set along with isPaused when the screen is being left, so the timer cannot keep ticking or
     * reach onCountdownFinish after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. It stays 0 until the first tick, so a resume
     * uses a real value only after the countdown has ticked at least once.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop froze a countdown that was running. A countdown the user had already
     * paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in both banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //for get the preference saved data
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Using the application context means every screen reading
        // PREF_FILE sees the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //for manage the preference saved data
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribe_item) {
        // A flag that was never stored reads as false, so a user is treated as not subscribed
        // until a true value is saved.
        return getPreferenceObject().getBoolean(subscribe_item, false);
    }

    public void saveSubscribeItemValueToPref(String subscribe_item, boolean b) {
        // commit() writes synchronously, so the value is on disk before this returns. Its boolean
        // result is ignored.
        getPreferenceEditObject().putBoolean(subscribe_item, b).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait avoids a rotation restart, which would rebuild the activity and
        // start a new full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        ejercicioNext = getResources().getString(R.string.man_m3_6); //proximo ejercicio

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory because GifImageView takes raw bytes. If the asset
        // cannot be read, the screen goes on without the animation.
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageInfo = (ImageView) findViewById(R.id.ejer13);
        imageInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses through the flag, so the timer cancels itself
                // on its next tick and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // obtenemos la informacion de la configuración del usuario
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Worked numbers: 35 gives a 35000 ms timer and a progress divisor of 350, so 35000 ms
        // maps to 100 and 17500 ms maps to 50.
        duration = Integer.parseInt("35");

        ImageView botonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        botonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // DialogInfoClase16 is built only for its side effect. The countdown stays frozen
                // until the continue button is pressed.
                isPaused = true;
                DialogInfoClase16 dialogInfoClase16 = new DialogInfoClase16(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is true, the banner is hidden whatever the nested
        // checks find, and if it is false, a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restart path, also reached from onStart through performClick: it clears both
                // flags, then replaces the timer with one that runs for timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeInMilliseconds = timeRemaining;

                // Iniciamos un nuevo CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first prevents two timers from ticking together and
                    // both calling onCountdownFinish, which would open the pause screen twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays duration * 10, not the shorter resumed length, so
                            // the bar picks up where it stopped. With 12000 ms left and duration
                            // 35, progress is 12000 / 350 = 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });

        // Pausing only sets the flag. The timer stops itself at the next tick, and timeRemaining
        // keeps the value that the continue button resumes from.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before finish() so any running timer cancels at its next
                // tick. The left arrow goes to Pause_13, announcing this screen's exercise name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spacePause = getResources().getString(R.string.pausa);
                    String actualExercise = ejercicioName;
                    ttsManager.initQueue(spacePause + actualExercise);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same teardown as the left arrow, but it goes to Pause_14 and announces
                // ejercicioNext, the same path the countdown takes when it finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spacePause = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(spacePause + nextExercise);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself in its constructor. The countdown is frozen here, and
                // the dialog's own continue button only dismisses it, so the timer stays stopped
                // until this screen's continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing leaves the app through a chooser, so the countdown is frozen first.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Instancia la clase que implementa TextToSpeech
        ttsManager = new TTSManager();
        // The progress bar, timer label and speech manager are assigned before the timer starts,
        // because onTick and the click handlers use them.
        ttsManager.init(MainActivity13.this);

        // The first countdown runs for the full duration and ticks every 100 ms. The seconds label
        // uses integer division, so 34999 ms shows as 34.
        long timeInMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded here and reloaded after each close in onAdClosed, so an ad
        // can be ready when the exit dialog calls show().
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
        // The animation is restarted on every start because onStop stops it each time the screen
        // is hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarting through the continue button reuses its timer rebuild and plays its spoken
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is frozen only if it is actually running. The timer is cancelled directly
        // because no tick will run while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It opens the close-routine dialog and freezes the
        // countdown, the same as the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly because the last tick can leave it slightly above empty.
        // The whistle and the spoken cue are each controlled by their own preference, and both
        // default to on.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String spacePause = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(spacePause + nextExercise);
        }
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a confirm-exit dialog as a side effect of construction. Callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the custom layout is drawn and the
            // window background does not show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the routine screen, shows an interstitial to users without the
                    // monthly subscription, and then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's timer at its next tick. This activity is then
                    // finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Choosing continue only closes the dialog. It does not clear isPaused or restart the
            // timer.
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
        // The request registers DEVICE_ID as a test device. The listener callbacks are empty, so
        // load and close events change nothing on this screen.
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
        // These three overrides pass the activity lifecycle to the banner so it pauses while the
        // screen is hidden and releases its resources when the screen is destroyed.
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

    private void requestNewInterstitial() {
        // Uses the same request settings as the banner. It is called from onCreate and after each
        // close so a fresh ad is loading for the next exit.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Assigned in onCreate before any dialog can be opened, so the exit handler's show() call runs
     * on an initialized object.
     */
    private InterstitialAd mInterstitialAd;
}
