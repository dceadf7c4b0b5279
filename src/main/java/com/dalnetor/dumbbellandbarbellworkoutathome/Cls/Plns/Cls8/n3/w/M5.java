/*
 * Runs one timed exercise step of a workout: it shows the exercise title and animated gif, counts
 * down 50 seconds on a text label and progress bar, and then opens the next step's screen. The
 * flags isPaused and isCanceled are shared by every button and by the lifecycle methods; the
 * running timer checks them on each tick and cancels itself, while timeRemaining keeps the last
 * ticked value so that Continue can start a fresh timer from there. Spoken cues and a whistle
 * depend on settings in the default preferences, and ads are shown unless the monthly subscription
 * flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Name of the preference store that holds the subscription flags; the voice and whistle
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to every banner and interstitial ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, share, close and navigation actions; a running timer sees it on its next
     * tick, at most 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as abandoned, so that onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is updated only by ticks, so it holds the last value that was shown rather
     * than the exact moment of the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the step in seconds; it scales both the start value of the timer and the progress
     * calculation.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog does not restart the timer; the user has to press Continue
                // afterwards.
                new DialogInfoClases8Nivel3(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif ="z23.gif";
        ejercicioVideo ="hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView1= findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_07);

        TextView Title = findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed and the gif view stays
            // empty, while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the click listener below can capture them.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imgEjercicioInfo5= findViewById(R.id.ejer5);
        imgEjercicioInfo5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout boton2 = findViewById(R.id.info);
        boton2.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                // These extra keys are what DetailActCls reads to show the exercise detail.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 50 seconds, which becomes 50000 ms when the timer is started below.
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is set, the banner is hidden and the nested checks
        // just hide it again; otherwise the banner loads, even when the biyearly or yearly flag
        // alone is set.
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

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Continue resumes from the last ticked value. The old timer is cancelled and a
                    // fresh one started.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Cancelling first keeps two timers from ticking and finishing at once, since
                    // the old one only stops itself on a tick while a flag is set.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Restarting from timeRemaining means a pause during the very first tick
                    // interval resumes from 0.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        public void onTick(long millisUntilFinished) {
                            if(isPaused || isCanceled) {
                                cancel();
                            } else {
                                textView.setText("" + millisUntilFinished / 1000);
                                // Same formula as the first timer: with duration 50 the divisor is
                                // 500, so 50000 ms gives 100, 25000 ms gives 50 and 400 ms gives
                                // 0.
                                int i = (int) ((millisUntilFinished / (duration * 10)));
                                progressBar.setProgress(i);
                                timeRemaining = millisUntilFinished;
                            }
                        }
                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();
                // The voice setting defaults to on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                // Only the flag is set here; the timer stops itself on its next tick and keeps the
                // last timeRemaining for Continue.
                isPaused = true;
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags stop the running timer and keep onStop from arranging a resume after
                // finish().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(text1 + text);
                }
                // Left goes back to the previous step, P5, while the spoken cue names this
                // exercise.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(text1 + text);
                }
                // Right skips ahead to P6, the same screen the countdown opens when it finishes.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only shown; leaving or staying is decided by its buttons, and the
                // countdown remains paused either way until Continue is pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the other side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is created after the listeners that use it, which is fine because they call it only
        // on clicks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long currentDuration = duration * 1000; //convert seconds to milliseconds
        countDownTimer = new CountDownTimer(currentDuration, 100) {

            // Ticks every 100 ms; when a flag is set the timer cancels itself instead of updating,
            // so a pause takes effect on the next tick.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Whole seconds by integer division, so 49900 ms shows 49.
                    textView.setText("" + millisUntilFinished / 1000);
                    int i = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Reached only if no tick cancelled the timer first, so pausing or leaving keeps it
            // from switching screens.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps one ready for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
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
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the timer restarts from timeRemaining and, if voice
            // is on, the resume cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused and marked for resume; one the
        // user paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: it resets the bar, plays the whistle and speaks the
     * next exercise name when those settings are on (both default to on), then replaces this
     * screen with P6 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(text1 + text);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is missing; the listener callbacks are
     * empty, so loading does not change anything else on the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate, so the check guards only against lifecycle
        // calls that happen before it is set.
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
     * Called once at the end of onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds and shows the close-routine dialog at once; no reference is
     * kept, and the dialog is dismissed through its own buttons.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // call this before setting any content
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it like the close and continue
            // buttons, leaving the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                dialog.dismiss();
                }
            });



            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears every activity in this task and opens the level screen; the
                    // interstitial is shown unless the monthly flag is set, with the nested checks
                    // having no effect.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Ensures that a timer still running cannot finish and open P6 after leaving.
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the timer is not restarted here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
