/*
 * Runs one timed exercise screen of a workout. It loads an animated GIF from assets and starts a
 * 35-second countdown that drives a text counter and a progress bar. When the countdown ends it
 * moves to the next pause screen, with an optional whistle and spoken cue. The pause, continue,
 * skip, info, share and close controls all work through two shared flags, isPaused and isCanceled,
 * which each timer tick checks before it cancels itself; continuing builds a new timer from the
 * saved timeRemaining. Lifecycle callbacks pause a running countdown while the screen is hidden
 * and resume it when it returns, and ads load only when a stored subscription flag is unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Set once in onCreate, then passed to the detail screen and to the spoken cues.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also serves as the divisor that scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Timers poll these flags instead of being stopped directly, so a handler that sets either one
     * halts the countdown on the next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Subscription flags live in this private file, apart from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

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
     * A key that was never stored reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Milliseconds left as of the last tick, and the starting point for a continued timer; it
     * stays 0 until a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart can tell a system
     * pause from one the user chose.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";
        ejercicioNext = getResources().getString(R.string.barra_m1_14);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory. On IOException the screen shows no animation and
            // setup goes on.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ez) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);


        LinearLayout radio_video = (LinearLayout) findViewById(R.id.info);
        radio_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused cancels the timer, and it is not resumed on return: onStop then
                // sees isPaused and leaves resumeOnStart false, so the user has to press continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);

                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);

                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 35 here, the first timer runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is flagged paused before the info dialog is created.
                isPaused = true;
                DialogInfoClase9Entreno1 dialogInfoClase9Entreno1 = new DialogInfoClase9Entreno1(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is set the banner is hidden whatever
        // the inner checks find, and otherwise the banner is loaded.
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
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from timeRemaining rather than the full duration, so a countdown paused
                // at 12400 ms picks up at 12400.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long timerDuration = timeRemaining; // Set the timer duration based on the remaining time
                // The old timer is cancelled first; two live timers would both update
                // timeRemaining and could both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works only through these flags. The timer stops itself on the
                        // next tick, up to 100 ms after a flag is set.
                        if (isPaused || isCanceled) {
                            // cancel() is called from within the tick, so no further ticks or
                            // onFinish follow for this timer.
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the time left onto 0–100: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 gives 50, and under 350 gives 0.
                            int sec = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(sec);

                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The "voz" setting defaults to true. ttsManager is assigned later in onCreate,
                // but click handlers only run after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String vamos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vamos);
                }

            }
        });
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vamos = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vamos);
                }

                // The flag is set last, after the animation stops and the cue is queued; the timer
                // halts on its next tick.
                isPaused = true;
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself, and finish() below
                // removes this screen, so Back does not return to it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + nombre);
                }

                // Going left opens Pause_5, while going right and a natural finish both open
                // Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // ejercicioNext is loaded from the same string resource as ejercicioName, so
                    // this cue speaks the current exercise name.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + nombre);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit-confirmation dialog is built and shown in its constructor, and the
                // countdown is flagged paused right after.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareBody = url;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it shrinks from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This first timer is the only one that uses the full duration; every later one starts
        // from timeRemaining.
        final long timerDuration = duration * 1000; // convert to milliseconds
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int sec = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(sec);

                    timeRemaining = millisUntilFinished; // Update the remaining time

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // After an interstitial is closed, the listener loads a fresh one so a later show() has an
        // ad ready.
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

        // The animation restarts here; a countdown paused by onStop resumes, one the user paused
        // stays paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click, so a later onStart cannot resume a second time.
        // performClick runs the continue handler, which also speaks its cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resume; one the
        // user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it shows the exit confirmation and pauses the
        // countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor. Its close and continue
     * buttons only dismiss it, so the countdown stays paused until the user presses continue on
     * the main screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing Back also dismisses it without
            // leaving.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the custom layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout overview opens first. Setting isCanceled keeps onStop from
                    // marking this screen for resume, and finish() then ends it.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // An interstitial is shown only when the monthly flag is unset.
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * The last tick can leave the bar a little above 0, so it is zeroed explicitly.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle and voice each follow their own setting, and both default to on when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + nombre);
        }

        // Same hand-off as the right button: the next pause screen opens without a transition
        // animation, and this one finishes.
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only when the monthly subscription flag is unset; the request names the test device
     * from DEVICE_ID.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null check covers lifecycle calls that arrive before onCreate has looked up the
        // banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the activity is paused stops its ad work in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed, including when it is
        // only hidden.
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    /**
     * Runs once at the end of onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
