/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated gif and detail link, and then moves on to the next workout screen. The countdown timer,
 * the click handlers and the lifecycle callbacks share three fields: isPaused, isCanceled and
 * timeRemaining. Each live tick records the time left. Any pause path only sets a flag, and the
 * running timer then cancels itself on its next tick. Continuing builds a fresh timer from the
 * recorded time. onStop and onStart pair up to resume a timer that was running when the screen was
 * hidden, and the stored monthly subscription flag decides whether banner and interstitial ads are
 * used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer counts down while both isPaused and isCanceled are false, and every pause or exit path
 * sets one of them. The gif is stopped on every pause path and restarted on continue and in
 * onStart.
 */
public class Pause_8 extends AppCompatActivity {

    // SharedPreferences
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Rest length in seconds. It sets the first timer's length and is also the progress divisor,
     * so 60 seconds maps to 60000 / (60 * 10) = 100, the default maximum of a ProgressBar.
     */
    private int duration;
    /**
     * ejercicioName is spoken on finish and on the right button, and ejercicio0Name on the left
     * button; onCreate fills both from the same string resource.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Set by every pause path; the running timer checks it on each tick and cancels itself instead
     * of updating.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, and cleared only by the continue
     * button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick, starting at 0; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running timer, so onStart resumes only in that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the sound and
     * voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The gif asset is read into a byte array for the view; on an IOException the gif stays
        // empty while the rest of the screen still works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks the eighth exercise position in red to show where this rest falls in the routine.
        ImageView ejercicio8 = findViewById(R.id.ejer8);

        ejercicio8.setImageResource(R.drawable.ic_ejercicios);
        ejercicio8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgImagen = (ImageView) findViewById(R.id.image);
        imgImagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String tituloIntent = ejercicioName;
        final String descIntent = ejercicioDesc;
        final String gifIntent = ejercicioGif;
        final String videoIntent = ejercicioVideo;

        LinearLayout buttondetail = findViewById(R.id.info);
        buttondetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // gif animation pause
                gifImageView.stopAnimation();
                // Pausing here means returning from the detail screen does not auto-resume,
                // because onStop then sees isPaused already true; the user must press continue.
                isPaused = true;
                Intent myIntent = new Intent(Pause_8.this, DetailActCls.class);
                myIntent.putExtra("titulo", tituloIntent);
                myIntent.putExtra("desc", descIntent);
                myIntent.putExtra("gif", gifIntent);
                myIntent.putExtra("video", videoIntent);
                Pause_8.this.startActivity(myIntent);
            }
        });

        // bottom banner (shows ads only to non subscribers)
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        
        // Hide the bottom banner if already subscribed (MONTHLY)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is set the banner is hidden, and the
            // nested checks just repeat the same GONE; when it is unset a banner is loaded
            // whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            
            // Hide the bottom banner if already subscribed (BIYEARLY) as well
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                // Hide the bottom banner if already subscribed (YEARLY) as well
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, and both
        // read as true when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = 60;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is set up before any handler or timer callback queues speech.
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms for the first run.
        long futureInMillis1 = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // gif animation pause
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the gif and the timer, then opens the routine info dialog.
                DialogInfoClase9Entreno12 dialog = new DialogInfoClase9Entreno12(Pause_8.this);
            }
        });
        // Ticks every 100 ms. For example, at 45300 ms left the text shows "45" and the progress
        // is 45300 / 600 = 75.
        countDownTimer = new CountDownTimer(futureInMillis1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick that sees a flag stops this timer; timeRemaining keeps the
                    // last live value so continue can pick up from there.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // play a sound when finished if enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // text to speech - speak the next exercise name if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                // Opens the next exercise without a transition animation; finishAffinity closes
                // this activity and those below it in the task with the same affinity.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();
        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown; closing the dialog leaves it
                // paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                // gif animation pause
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // gif animation pause
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer, because a cancelled one is not restarted here. Paused at
        // 45300 ms, the new timer runs 45300 ms and the bar continues from 75, since it uses the
        // same duration divisor.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // text to speech - speak the continue message if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                // gif animation resume
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long futureInMillis2 = timeRemaining;
                // Cancelling first means that a press while the first timer is still running does
                // not leave two timers ticking, both able to open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(futureInMillis2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same finish sequence as the first timer: whistle, voice, reset the bar, open
                    // the next exercise, close the task.
                    @Override
                    public void onFinish() {
                        // text to speech - speak the next exercise name if enabled
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // gif animation pause
                gifImageView.stopAnimation();
                // Only the flag changes; the timer stops on its next tick, within about 100 ms.
                isPaused = true;
                // text to speech - speak the pause message if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });
        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the timer stops before this screen goes back to the
                // previous exercise; finish() closes only this activity, unlike finishAffinity in
                // onFinish.
                isPaused = true;
                isCanceled = true;
                // text to speech - speak the previous exercise name if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise straight away,
                // closing only this screen.
                isPaused = true;
                isCanceled = true;
                // text to speech - speak the next exercise name if enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create the full screen ad object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // then finally request a full screen add
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // The gif restarts on every start. When onStop had interrupted a running timer, replaying
        // the continue click resumes from timeRemaining and also speaks the continue message if
        // voice is enabled.
        super.onStart();
        // gif animation resume
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume. If the user had paused, the
        // screen stays paused after returning, and the cancel here takes effect at once rather
        // than on the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // gif animation stop
        gifImageView.stopAnimation();
    }

    // android back button
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        // gif animation pause
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with the test device and loads it into the shared interstitial; it is
     * called once from onCreate and again after each ad close.
     */
    private void requestNewInterstitial() {
        // Request an interstitial ad to be loaded
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Called only when the monthly flag is unset; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Load an add to the bottom advertising banner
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
        // The banner is paused, resumed and destroyed together with the activity lifecycle.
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
     * All of the work happens in the constructor, so creating an instance shows the dialog. The
     * close and continue buttons only dismiss it and leave isPaused set, so the countdown stays
     * stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exiting opens the class screen and shows the interstitial when the monthly flag is
            // false; the nested branches for the other plans do nothing.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the class screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                    //check the subscribe status and show ads if user is not subscribed (MONTHLY)
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }
                    else {
                        // check the subscribe status and hide the ADS if user subscribed (BIYEARLY)
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            // check the subscribe status and hide the ADS if user subscribed (YEARLY)
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    // isCanceled makes the timer stop on its next tick, so it cannot finish and
                    // open the next exercise after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
