/*
 * Runs one timed exercise screen of a workout. It shows the exercise name and a looping GIF from
 * assets, then counts down 35 seconds on a progress bar and timer text. It opens the next rest
 * screen when the countdown ends or the user skips ahead. Buttons, dialogs and lifecycle callbacks
 * stop the CountDownTimer through the shared isPaused and isCanceled flags, which the timer checks
 * on its next tick, while timeRemaining keeps the last value so Continue can restart from there.
 * Spoken cues and a whistle depend on "voz" and "pito" in the default preferences, and
 * subscription flags in a separate preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Added to every banner and interstitial ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences, read for the "voz" and "pito" switches; each is treated as on when no
     * value is stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set in onCreate; it also scales the progress value on each tick.
     */
    private int duration;
    /**
     * Preference file that holds only the subscription flags, separate from the default
     * preferences above.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that halts the exercise; the timer cancels itself on the next tick that
     * sees it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran, and the starting point for a timer created
     * by Continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it after the screen
     * returns.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously, so a read straight after sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_15);
        ejercicioGif = "barra_m8_15.gif";
        ejercicioVideo = "rQ8Frwc9Yb8";
        // Used in the spoken cue when moving forward or when the countdown finishes.
        ejercicioNext = getResources().getString(R.string.barra_m8_15);

        ImageView image_tab = (ImageView) findViewById(R.id.image);
        image_tab.setImageResource(R.drawable.clases_b_05);

        TextView tituloT = (TextView) findViewById(R.id.titulo);
        tituloT.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when this screen stops, so onStop does not set
                // resumeOnStart. After returning from the detail screen, the timer stays paused
                // until Continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms.
        int time2 = Integer.parseInt("35");
        duration = time2;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity13.this);
            }
        });

        // Adds
        mBottomBanner = (com.google.android.gms.ads.AdView) this.findViewById(R.id.av_bottom_banner);
        // If any of the three subscription flags is true, the banner is hidden; it loads only when
        // none is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clears both flags so the new timer's ticks are not cancelled at once.
                isCanceled = false; //Set canceled false here
                // Cancels any earlier timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time. For example, paused at 20000 ms, the new
                // timer runs 20 s and its first progress value is 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is ms / (duration × 10). With 35 s this goes from 35000 /
                            // 350 = 100 down to 0, so a resumed timer still shows a share of the
                            // full duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                if (sharedPref.getBoolean("voz", true)) {
                    String talking = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click handler can
                    // run.
                    ttsManager.initQueue(talking);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String talking = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(talking);
                }
                // Only sets the flag; the timer actually stops on its next tick.
                isPaused = true;
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags cancels the running timer and keeps onStop from scheduling a
                // resume before finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ale = getResources().getString(R.string.pausa);
                    String completo=ale+ejercicioName;
                    ttsManager.initQueue(completo);
                }
                // Back goes to Pause_13, while the forward button and the end of the countdown
                // both go to Pause_14.
                Intent i = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Finishes so this exercise screen is not left on the back stack.
                finish();
            }
        });

        ImageView buttonForward = (ImageView) findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ale = getResources().getString(R.string.pausa);
                    String completo=ale+ejercicioNext;
                    ttsManager.initQueue(completo);
                }
                Intent i = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue and close actions only dismiss it, so the timer stays
                // paused until the screen's Continue button is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so it drains in the opposite direction as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the first timer starts so the TTS engine exists for later cues.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run over the full duration; it uses the same tick logic as the timer built by
        // Continue.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                } else {
                    // Cancelling here is how a pause takes effect. timeRemaining is not updated,
                    // so it keeps the value from the last running tick.
                    cancel(); // Stop the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // Call a separate method to handle the finish
            }
        }.start();

        // After each interstitial closes, a new one is requested so a later exit has one loading.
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
        // onStart also runs right after onCreate, but resumeOnStart is still false then, so only
        // the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler: it restarts the timer from timeRemaining and speaks the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the timer is running; a paused or cancelled exercise is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving, and pauses the exercise.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it, like the close and continue
            // buttons; none of these restart the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's exercise list, shows the interstitial unless a
                    // subscription flag is set, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so onStop does not mark the timer for resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from the onFinish of both timers. It sets the bar to 0 whatever the last tick left,
     * plays cues allowed by the settings, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ale = getResources().getString(R.string.pausa);
            String completo=ale+ejercicioNext;
            ttsManager.initQueue(completo);
        }
        Intent i = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    // Adds
    private void setUpBottomBanner() {
        // Built only when no subscription flag is set; each request is marked with the test device
        // id.
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner view; the null check
        // guards against a failed view lookup.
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
     * Called once in onCreate and again after every interstitial close, so a fresh ad is always
     * requested after one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
