/*
 * Runs a 60-second countdown screen inside a workout sequence. It shows an exercise's title,
 * animated GIF and a progress bar, then opens MainActivity12 when the time runs out. onCreate
 * wires every control and starts a CountDownTimer whose ticks write the seconds left, the bar's
 * progress and timeRemaining. Pausing only sets isPaused or isCanceled; the timer's next tick sees
 * the flag and cancels itself, and the continue button builds a fresh timer from the saved
 * timeRemaining. Subscription flags in a private preferences file decide whether the banner is
 * loaded and whether the interstitial appears on exit, while default preferences toggle the
 * whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 60 in onCreate; tick math divides by duration * 10 to
     * turn milliseconds into a percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Set by every control that halts the countdown; the running timer does not stop at once but
     * cancels itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by navigation or exit; like isPaused, it makes the next
     * tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick; the continue button restarts from here,
     * so up to one tick interval can be replayed after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so onStart can tell a screen-leave
     * pause from one the user chose.
     */
    private boolean resumeOnStart = false;


    private AdView mBottomBanner;
    // test device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;



    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences read for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key never written reads as false, so a user with no stored flag is treated as unsubscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value is on disk before this
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Builds the whole screen in one pass: exercise data, GIF, info and share links, ads, timer
     * and navigation buttons. The timer starts before the later listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same resource here; ejercicio0Name is spoken only when the left
        // button opens MainActivity11, and ejercicioName whenever MainActivity12 is reached.
        String ejercicio0Name = getResources().getString(R.string.barra_m7_9);
        this.ejercicio0Name = ejercicio0Name;
        String ejercicioName = getResources().getString(R.string.barra_m7_9);
        this.ejercicioName = ejercicioName;
        String ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_9);
        this.ejercicioDesc = ejercicioDesc;
        String ejercicioGif = "barra_m7_9.gif";
        this.ejercicioGif = ejercicioGif;
        String ejercicioVideo = "CpQdOYwppbw";
        this.ejercicioVideo = ejercicioVideo;

        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole GIF asset is read into memory before it is handed to the view; if opening or
        // reading fails, the exception is swallowed and the view stays blank while the rest of the
        // screen works.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageViewBarra = (ImageView) findViewById(R.id.ejer12);
        imageViewBarra.setImageResource(R.drawable.ic_ejercicios);
        imageViewBarra.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imageViewBar = (ImageView) findViewById(R.id.image);
        imageViewBar.setImageResource(R.drawable.clases_b_08);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gi = ejercicioGif;
        final String vi = ejercicioVideo;
        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so it does not run out while the
        // user reads; on return, onStart restarts the GIF but the countdown waits for continue.
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gi);
                intent.putExtra("video", vi);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the biyearly and yearly
        // checks run only inside that branch; when the monthly flag is false the banner is
        // requested.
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

        int resId = R.string.preparate;
        TextView VerEntre = findViewById(R.id.textPausa);
        VerEntre.setText(resId);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "60";
        // With 60 seconds, millis below becomes 60000, which stays well inside int range before
        // widening to long.
        duration = Integer.parseInt(dur);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips the side it fills from, so the shrinking progress
        // value empties it in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initQueue is called later from timer callbacks and buttons, so the manager is set up
        // here before the timer starts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        ImageView infoEntreno = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog sets isPaused, so the countdown stops at its next tick and
        // resumes only through the continue button.
        infoEntreno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_12.this);
            }
        });

        // Ticks every 100 ms over 60000 ms; the constructor's ticks and the continue button's
        // replacement timer share the same onTick and onFinish bodies.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 59999 ms shows 59 and 999 ms shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0, scaling the bar from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing relies on this: the flag set elsewhere is only acted on here, and
                    // timeRemaining keeps the value saved by the last unpaused tick.
                    cancel(); // Cancel the timer if it's paused
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when the keys are absent, so the whistle and the
                // spoken name play until the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Lo nombre del ejericico
                if (sharedPref.getBoolean("voz", true)) {
                    String valueText = ejercicioName;
                    ttsManager.initQueue(valueText);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity12 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView cerrrutina = (ImageView) findViewById(R.id.buttonClose);
        cerrrutina.setOnClickListener(new View.OnClickListener() {
            // The dialog is shown before the countdown is paused, but both happen in the same
            // click, so the next tick already cancels the timer.
            public void onClick(View v) {
                // Cerrar rutina
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // on below line we are adding click listener for our share button.
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Sharing pauses the countdown like the other overlays, so it must be resumed with
                // continue after the chooser closes.
                gifImageView.stopAnimation();
                isPaused = true;
                // on below line we are creating a new intent for sharing.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // on below line we are setting type of intent
                shareIntent.setType("text/plain");

                // on below line we are passing app link.
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // on below line we are passing share message.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

                // on below line we are displaying a bottom sheet for sharing.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes or restarts the countdown from timeRemaining and is also triggered by onStart
        // after a screen-leave pause. Pressing it while the timer is running restarts from the
        // last saved tick.
        ImageView playPauseButton = (ImageView) findViewById(R.id.continuar);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        if (sharedPref.getBoolean("voz", true)) {
        String valueText = getResources().getString(R.string.sn_weiter);
        ttsManager.initQueue(valueText);
        }
        // Both flags are cleared before the new timer starts; otherwise its first tick would
        // cancel it at once.
        gifImageView.startAnimation();
        // Reinicia el progreso
        isPaused = false;
        isCanceled = false;
        long remaining = timeRemaining;
        // This replaces the old timer, which is cancelled first. It uses the same tick logic, so
        // pausing again cancels this one too and saves a new timeRemaining.
        if (countDownTimer != null) {
            // Cancelling the old timer first keeps two timers from ticking at once and writing
            // conflicting text, progress and timeRemaining values.
            countDownTimer.cancel();
        }
        // Progress is still divided by duration * 10 rather than the remaining time, so resuming
        // at 30000 ms shows the bar at 50, not 100.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remaining, 100) {
    @Override
    public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
            textView.setText(String.valueOf(millisUntilFinished / 1000));
            int progress = (int) (millisUntilFinished / (duration * 10));
            progressBar.setProgress(progress);
            // Save the remaining time
            timeRemaining = millisUntilFinished;
        } else {
            cancel(); // Cancel the timer if it's paused
        }
    }

    @Override
    public void onFinish() {
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Lo nombre del ejericico
        if (sharedPref.getBoolean("voz", true)) {
            String valueText = ejercicioName;
            ttsManager.initQueue(valueText);
        }
        progressBar.setProgress(0);
        final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();
    }
}.start();
        }
        });

        // Pause only sets the flag and stops the GIF; the timer cancels itself at its next tick,
        // and the spoken cue plays if voice is on.
        ImageView btnPlayPause = (ImageView) findViewById(R.id.pausa);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String valueText = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(valueText);
            }

        }
        });

        // Setting isCanceled stops the current timer at its next tick, so it cannot fire onFinish
        // and also open MainActivity12 after this screen has moved to MainActivity11.
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            isPaused = true;
            isCanceled = true;
            // Lo nombre del ejericico
            if (sharedPref.getBoolean("voz", true)) {
                String valueText = ejercicio0Name;
                ttsManager.initQueue(valueText);
            }

            Intent intent = new Intent(Pause_12.this, MainActivity11.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
        });

        // Jumps straight to MainActivity12 without waiting for the countdown; unlike onFinish,
        // this uses finish, so only this activity closes.
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        isPaused = true;
        isCanceled = true;
            // Lo nombre del ejericico
            if (sharedPref.getBoolean("voz", true)) {
                String valueText = ejercicioName;
                ttsManager.initQueue(valueText);
            }
        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        }
        });

        // ad request for interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // passing ad unit id for interstitial ad
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // calling is loaded method to check if ad is loaded or not.
        mInterstitialAd.isLoaded();

        // on below line we are adding ad listener for our interstitial ad.
        mInterstitialAd.setAdListener(new AdListener() {
        // Each closed interstitial triggers a new load, so a later exit can show a fresh ad
        // instead of the one already used.
        @Override
        public void onAdClosed() {
        requestNewInterstitial();
        }
        });
        requestNewInterstitial();

        }

        /**
         * The GIF restarts on every start, but the countdown resumes only when onStop set
         * resumeOnStart. Clicking continue keeps resumption on the same path as a user resume,
         * including its spoken cue.
         */
        @Override
        protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown onStop paused. One the user paused stays
        // paused until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
        }

        /**
         * Only a countdown that is still running is paused and marked for resumption; a user pause
         * or a cancel is left alone so that onStart will not restart it.
         */
        @Override
        protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick, so it cannot
            // finish and open MainActivity12 while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
        }

        /**
         * Back shows the exit dialog instead of leaving, and pauses the countdown while the dialog
         * is up.
         */
        @Override
        public void onBackPressed() {
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }



    /**
     * Test-device registration applies to the device whose ID is DEVICE_ID; loadAd fetches in the
     * background, so show may be called before an ad is ready.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty, so load
     * results have no effect on the screen.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner is resumed, paused and destroyed alongside the activity lifecycle; the null
     * checks cover a banner that was never found in the layout.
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

    // EXIT BUTTON PRESSED - OPTIONS PAGE
    private class DialogCerrarRutina  {
        /**
         * Building the object shows the dialog at once; callers create it only for that side
         * effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it like the close and continue
            // buttons, and in every such case the countdown stays paused until continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exits the routine: opens Clase8ActivityEntreno4, shows the interstitial only when
            // the monthly flag is false, marks the countdown canceled and closes this screen.
            btnSalir.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    final Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno4.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from flagging the countdown for resumption as this
                    // activity goes away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses; the countdown was paused when the dialog opened, so the user still
            // has to press continue to restart it.
            btnContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }
}
