/*
 * Runs one timed exercise step of a workout. It shows the exercise's title and looping GIF, then
 * counts down 45 seconds on a text view and a reversed progress bar, and on finish moves to the
 * next step (M4). Pause, info, share, close and back all stop the GIF and set isPaused; the
 * running timer then cancels itself on its next tick. The continue button builds a fresh timer
 * from the saved timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown
 * while hidden and resume it on return. Ads appear only when the monthly subscription flag in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Set only by onStop when the countdown was running, so a countdown the user paused stays
        // paused after returning.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so resuming behaves exactly like a user tap: it
            // speaks the cue, clears both flags and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is suspended; if it was already paused or cancelled, resumeOnStart
        // stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks at once rather than waiting for the next onTick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private GifImageView gifImageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait, so the activity is not recreated on rotation and the countdown is not
        // restarted from 45.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        View.OnClickListener onClickInfo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown without cancelling it; the next onTick sees isPaused and
                // cancels the timer itself.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(P4.this);
            }
        };
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(onClickInfo);
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = null;
            // If the asset cannot be opened or read, the IOException is swallowed and the screen
            // works without an animation.
            inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // Tints the progress-strip icon at slot 4 red to mark this step as the current one.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Captured as final locals so the anonymous listener below can read them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // as string extras, while the countdown stays paused.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad is requested and shown.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView titulo1 = findViewById(R.id.textPausa);
        titulo1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it is used for the timer's length and as the divisor for the
        // progress value.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Define the duration and interval of the timer
        long countdownTimerDuration = duration * 1000; // 45 seconds
        long countdownTimerInterval = 100; // 100 milliseconds


        // Create a new CountDownTimer
        countDownTimer = new CountDownTimer(countdownTimerDuration, countdownTimerInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the UI display of the remaining time
                    long secondsRemaining = millisUntilFinished / 1000L;
                    textView.setText(String.valueOf(secondsRemaining));
                    // Maps time left to a 0–100 scale: millis / (45 × 10) gives 45000/450 = 100 at
                    // the start, 22500/450 = 50 at half time, and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time variable
                    timeRemaining = millisUntilFinished;
                } else {
                    // If the timer is paused or canceled, cancel it to prevent it from counting down
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This timer and the one started on resume both whistle only when "pito" is on
                // and speak the name only when "voz" is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                // When the timer is finished, update the progress bar to 0
                progressBar.setProgress(0);
                // Moves on to the next step. finishAffinity closes this activity and the others in
                // its task below it, so back does not return to this step.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        // Start the countdown timer
        countDownTimer.start();
        ImageView image1 = findViewById(R.id.buttonClose);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is non-blocking; the countdown is paused right after it is shown and
                // stays paused whatever the user picks.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView image2 = findViewById(R.id.buttonShare);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser; the countdown is
                // paused and must be resumed with the continue button.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue is queued before the timer restarts, so it plays while the count
                // is already running.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String listo = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(listo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // When the user clicks on the button, the timer is restarted
                long countdownTimerDuration = timeRemaining;
                long countdownTimerInterval = 100; // 100 milliseconds
                // The old timer is cancelled so two timers never tick at once and both write the
                // display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTimerDuration, countdownTimerInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the UI display of the remaining time
                            long secondsRemaining = millisUntilFinished / 1000L;
                            textView.setText(String.valueOf(secondsRemaining));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, cancel it to prevent it from counting down
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish handling as the first timer's onFinish; a change to one
                        // needs the same change in the other.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        // When the timer is finished, update the progress bar to 0
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();
            }

        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the active timer notices on its next tick (within 100 ms)
                // and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String listo = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(listo);
                }

            }

        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled also stops the timer on its next tick, and it keeps onStop from
                // arming resumeOnStart while this activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, since the user is going back to that
                    // step (M3).
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the timer's finishAffinity, so the
                // rest of the task stays in place.
                finish();
            }

        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces this exercise's name, the same cue the timer gives
                    // when it finishes normally.
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        // One interstitial is kept loaded in advance. After each close, onAdClosed requests the
        // next one so a later show() has an ad ready.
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
    public void onBackPressed() {
        // Back does not leave at once; it opens the exit confirmation and pauses the countdown,
        // like the close button.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog as soon as it is constructed. No reference is
     * kept, and each call makes a new dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context cont) {

            final Dialog dialog = new Dialog(cont);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog. That leaves
            // the exercise paused, as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task and opens the routine's overview screen, then shows an
                    // interstitial when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so any timer still live stops on its next
                    // tick instead of advancing to M4.
                    isCanceled = true;
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The countdown stays paused until the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file holding the subscription flags. Mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Reads the file through the application context each time, so values written elsewhere in
        // the app are seen on every call.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key counts as not subscribed, so a user with no stored flag sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd is called.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has dismissed any dialog box
                // that is presented as a result of clicking on the ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is always assigned in onCreate, but it is only loaded when the monthly flag
        // is false. These lifecycle calls are forwarded either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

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
            // Frees the banner's resources when the activity is destroyed. The countdown timer and
            // TTSManager are not released here.
            mBottomBanner.destroy();
        }
    }


    /**
     * Announced when the countdown finishes or the user skips forward. ejercicio0Name is the
     * previous exercise, announced when going back.
     */
    String ejercicioName;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    /**
     * Seconds per exercise; it also sets the progress scale through duration × 10.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Initialized in onCreate and used by every spoken cue. Each cue is sent through initQueue
     * only when the "voz" preference is true, which is the default.
     */
    private TTSManager ttsManager = null;

    private boolean isPaused = false; // Indica si el temporizador está en pausa o no
    private boolean isCanceled = false; // Indica si el temporizador se ha cancelado o no
    /**
     * Starts at 0 and is written only by live ticks. If continue runs before any tick, the new
     * timer has length 0.
     */
    private long timeRemaining = 0; // Tiempo restante en milisegundos
    /**
     * Replaced each time continue runs; only this reference is cancelled in onStop.
     */
    private CountDownTimer countDownTimer;
    /**
     * Links onStop to onStart so only a countdown interrupted by leaving the screen resumes by
     * itself.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

}
