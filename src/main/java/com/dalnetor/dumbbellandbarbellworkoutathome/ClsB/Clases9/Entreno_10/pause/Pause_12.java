/*
 * Shows a 60-second rest countdown before the next exercise in a workout sequence, with a looping
 * GIF of that exercise, and then opens the next workout screen. A CountDownTimer ticking every 100
 * ms drives the seconds text and a progress bar. The pause, close, share, info and arrow controls
 * only raise the shared isPaused or isCanceled flags, and the running timer cancels itself on its
 * next tick. Resuming builds a fresh timer from timeRemaining, and onStop and onStart reuse that
 * resume path through resumeOnStart. Subscription flags in a private preferences file decide
 * whether the banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name, description, GIF asset file name and video id of the exercise; the detail screen
     * receives all four as intent extras.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Spoken by the left arrow; here it comes from the same string resource as ejercicioName, so
     * both arrows announce the same text.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds; it sets the timer's starting length and also scales remaining
     * milliseconds into progress.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Raised by every control that should stop the countdown; each timer tick checks it and
     * cancels the timer when set.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is left through an arrow or the exit dialog, so onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; a resume starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running; onStart uses it to resume once.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription booleans, kept apart from the default preferences that hold the sound
     * and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";


    // get items from shared pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device without saved purchase state
     * counts as a non-subscriber.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        // commit writes synchronously; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_15);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView titulo = findViewById(R.id.titulo);
        String ejerName = ejercicioName;
        titulo.setText(ejerName);

        // gif loader
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // The whole GIF is read into memory from assets; if opening or reading fails, the
        // exception is swallowed, the view gets no bytes, and the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);

            // set bytes on GifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView image12 = findViewById(R.id.ejer12);
        image12.setImageResource(R.drawable.ic_ejercicios);
        image12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Copied into effectively final locals so the anonymous click listener can capture them.
        String titul = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The flag stops the countdown while the detail screen is shown; because it is
                // already set when onStop runs, no automatic resume is scheduled, and the
                // countdown stays stopped until the continue button is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titul);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Get the AdView reference by id
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If user is a subscriber, remove the ad from the view
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden when the monthly subscription flag is set; otherwise it is
            // loaded through setUpBottomBanner.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // get preferences sound and voice
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // rest length in seconds
        String dur_ = "60";
        // With "60", millisInFuture becomes 60000 ms.
        duration = Integer.parseInt(dur_);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar's fill is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // --------------------------
        // timer
        // --------------------------
        final long millisInFuture = duration * 1000;
        // A 100 ms interval gives about ten ticks per second, which limits how long a raised pause
        // flag goes unnoticed.
        final long countDownInterval = 100;

        // info dialog for the workout
        ImageView conf = findViewById(R.id.buttonInfoClases);
        conf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way; closing the dialog does not
                // restart it.
                new DialogInfoClase9Entreno10(Pause_12.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause, close and arrow buttons only raise isPaused or isCanceled, and the
                // next tick (within about 100 ms) cancels the timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms left shows 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, and 30000 ms gives
                    // 50.
                    int calculatedProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(calculatedProgress);
                    // Updated only while running, so after a pause it keeps the value from the
                    // last tick before the flag was raised.
                    timeRemaining = millisUntilFinished;
                } else { // If timer is paused, cancel the timer
                    // The cancelled timer is discarded; a resume creates a new one from
                    // timeRemaining.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays only when the "pito" switch is on.
                if(sharedPref.getBoolean("pito", true)) {
                    // final beep
                    SoundPool.playWhistle(getApplicationContext());
                }
                // When voice is on, the exercise that follows is announced as the rest ends.
                if(sharedPref.getBoolean("voz", true)) {
                    String exeString = ejercicioName;
                    // announce the next exercise
                    ttsManager.initQueue(exeString);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and the screens below it in the task that
                // share its affinity, so back from the next workout screen does not return to this
                // rest.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // None of the dialog's buttons clears isPaused, so after dismissing it the
                // countdown stays stopped until the continue button is pressed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // stop timer
                gifImageView.stopAnimation();
                // Sharing pauses the countdown with no automatic resume, since the flag is set
                // before this screen stops.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // createChooser makes the system show an app picker for the text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The continue button restarts the countdown from timeRemaining; onStart also triggers it
        // with performClick after an interrupted run.
        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume phrase is spoken whenever voice is on, including when onStart resumes
                // automatically.
                if (sharedPref.getBoolean("voz", true)) {
                    String exeString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exeString);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // --------------------------
                // timer
                // --------------------------
                final long millisInFuture = timeRemaining;
                final long countDownInterval = 100;

                // Cancelling the previous timer keeps two timers from ticking at once and each
                // opening the next screen when it finishes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // duration is unchanged, so progress keeps the same scale: resuming
                            // with 30000 ms left shows 50.
                            int calculatedProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(calculatedProgress);
                            timeRemaining = millisUntilFinished;
                        } else { // If timer is paused, cancel the timer
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            // final beep
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String exeString = ejercicioName;
                            // announce the next exercise
                            ttsManager.initQueue(exeString);
                        }
                        // Same ending as the first timer: optional whistle and announcement, then
                        // the next screen replaces this task's screens.
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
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
            @Override
            public void onClick(View view) {
                // Pausing only stops the GIF and raises the flag; the timer cancels itself on the
                // next tick and keeps its last timeRemaining.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exeString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exeString);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el timer
                isPaused = true;
                // isCanceled is also raised so that onStop, which runs as this screen leaves, does
                // not schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exeString = ejercicio0Name;
                    ttsManager.initQueue(exeString);
                }

                // The left arrow returns to the previous workout screen, and finish closes only
                // this screen.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);

                // Evitar parpadeo al cambiar de actividad
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView saltar_sig = findViewById(R.id.right);
        saltar_sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exeString = ejercicioName;
                    ttsManager.initQueue(exeString);
                }

                // The right arrow skips the rest of the pause and opens the same screen as the
                // timer's finish, but with no whistle, and finish closes only this screen.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);

                // Evitar parpadeo al cambiar de actividad
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // The interstitial uses the application context and an ad unit id from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested each time one closes, so another can be ready for the next
                // exit.
                requestNewInterstitial();
            }
        });

        // The first load is requested here so an ad can be ready when the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even when the countdown remains
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's full resume path, voice prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; if it was already paused
        // or cancelled, nothing is scheduled and the user must press continue.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for a tick, so it cannot finish
            // and open the next screen while this one is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown entirely in the constructor; callers keep no reference to
         * the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it, again without restarting the
            // countdown.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // leave the routine and show an interstitial to non-subscribers
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's class screen.
                    Intent i = new Intent(getApplicationContext(), Clase9ActivityEntreno10.class);
                    startActivity(i);

                    // Users with the monthly flag set skip the interstitial; everyone else gets it
                    // shown as they leave.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so onStop does not schedule a resume for a screen that is
                    // closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown; without a call to super, back alone
        // never closes this screen.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*
     * Loads a new interstitial ad.
     */
    private void requestNewInterstitial() {
        // Both ad loaders build their requests the same way, with DEVICE_ID registered as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /*
     * Initialise bottom banner and add a listener to receive events.
     * */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The banner load starts before the listener is attached; both callbacks are empty.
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

    /*
     * Called when leaving the activity
     * */
    @Override
    public void onPause() {
        super.onPause();
        // These lifecycle hooks forward pause, resume and destroy to the banner, whose reference
        // is set in onCreate from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /*
     * Called when returning to the activity
     * */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /*
     * Called before the activity is destroyed
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
