/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF from
 * assets and a 35-second countdown, then goes on to the next rest screen. A single CountDownTimer
 * drives the text and progress bar, and the shared flags isPaused and isCanceled stop it. A
 * stopped timer cancels itself on its next tick, and the continue button starts a new timer from
 * timeRemaining. The left and right buttons, and the timer finishing, each speak a cue if voice is
 * on and replace this screen with a pause screen. A confirm dialog handles exit, and subscription
 * flags in a private preference file decide whether ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise step; the three String fields hold the exercise data that onCreate
 * sets and the listeners later read.
 */
public class MainActivity9 extends AppCompatActivity {

    /**
     * The text values come from string resources; the GIF name is an asset path and the video
     * value is passed as an extra to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; the progress maths divides by duration times ten, so a
     * zero here would divide by zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Set by any pause action; the running timer checks it on each tick and cancels itself, so
     * pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen; unlike isPaused, it is not cleared by onStop, so a
     * cancelled step is never auto-resumed.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart can resume it with a simulated
     * continue click.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    // Method to read subscription item value from preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key was never saved, so a user with no stored purchase is treated
        // as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Method to save subscription item value to preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes at once and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Method to get preferences object
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in this named private file, apart from the default preferences
        // that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Method to get preferences editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is set, so the layout is inflated for one orientation
        // only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName =  getResources().getString(R.string.man_m2_3);
        ejercicioDesc =  getResources().getString(R.string.Desc_man_m2_3);

        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";
        ejercicioNext =  getResources().getString(R.string.barra_m2_2);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // can't be opened, the view stays empty and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Fixed copies of the exercise fields are captured by the info listener and sent to the
        // detail screen as extras.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView left2 = (ImageView) findViewById(R.id.ejer9);
        left2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the workout; it only resumes when the user
                // presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(MainActivity9.this, DetailActCls.class);
                share.putExtra("titulo", titulo1);
                share.putExtra("desc", desc);
                share.putExtra("gif", gif);
                share.putExtra("video", video);
                startActivity(share);
            }
        });
        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);
        String timerString = "35";
        // Parses a fixed text value, so duration is always 35 seconds here.
        duration = Integer.parseInt(timerString);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause workout
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity9.this);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: the inner biyearly and yearly checks set the
        // same GONE visibility, and without a monthly flag the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide ad view if user has purchased ad removal
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide ad view if user has purchased ad removal
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide ad view if user has purchased ad removal
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Setup bottom banner ad if user has not purchased ad removal
            setUpBottomBanner();
        }
        //Setup continue button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path: clears both flags first, so the new timer's ticks are not cancelled
                // at once.
                gifImageView.startAnimation();
                // Resume
                isPaused = false;
                isCanceled = false;

                // Start timer from remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, if the user paused with 17,500 ms left, the new timer runs from
                // 17,500 ms, keeping the 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text of the TextView and ProgressBar while timer is counting down
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds left to a 0–100 bar: 35,000 / (35 × 10) = 100 at
                            // start, 17,500 / 350 = 50 halfway, 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if pause or cancel is triggered
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Trigger TTS to speak the selected item
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // Voice cue for resuming; ttsManager is made later in onCreate, but clicks
                    // only arrive after onCreate has returned.
                    ttsManager.initQueue((textToSpeak));
                }
            }
        });
        //Setup pause button
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause Trigger TTS to speak the selected item
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((textToSpeak));
                }
                // The timer is not cancelled here; it sees the flag on its next tick and cancels
                // itself, leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });
        //Setup empty space left button
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause
                isPaused = true;
                isCanceled = true;
                // Trigger TTS to speak the selected item
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeak1 = ejercicioName;
                    ttsManager.initQueue((textToSpeak + textToSpeak1));
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the pause screen instant,
                // and finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Setup empty space right button
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead follows the same path as the timer running out, but without the
                // whistle: it announces the next exercise and opens Pause_10.
                isPaused = true;
                isCanceled = true;
                // Trigger TTS to speak the selected item
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String textToSpeak1 = ejercicioNext;
                    ttsManager.initQueue((textToSpeak + textToSpeak1));
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Close button
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the workout stays paused even if
                // the user closes the dialog, until continue is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                // Pause
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause
                gifImageView.stopAnimation();
                // Sharing pauses the workout and sends a plain-text store link through the system
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Timer progressBar
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned by half a turn, so it empties in the mirrored direction as
        // progress falls.
        progressBar.setRotation(180);
        // Timer textView
        textView = findViewById(R.id.timer);
        // Setup TTS speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Setup countdown timer
        long durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Ticks when running update the display and record timeRemaining; once paused or
                // cancelled, the first tick cancels the timer.
                if (!isPaused && !isCanceled) {
                    // Update the text of the TextView and ProgressBar while timer is counting down
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if pause or cancel is triggered
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded now so it can be shown when the user leaves through the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Add a listener to load the next ad when the current one is closed.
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
        // onStart also runs on first launch, when resumeOnStart is false, so only the GIF is
        // started then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener to rebuild the timer from timeRemaining, which
            // also speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and flagged for resume; a step the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Code to execute when back button is pressed
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Ticks arrive every 100 ms, so the last one may leave a small value on the bar; this
        // clears it to empty.
        progressBar.setProgress(0);
        // Play audio when the timer ends
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays when "pito" is on or unset, before the voice cue naming the next
            // exercise.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String textToSpeak1 = ejercicioNext;
            ttsManager.initQueue((textToSpeak + textToSpeak1));
        }
        // A finished step always moves on to Pause_10, the rest screen before the next exercise,
        // and closes this one.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity lifecycle to the banner; the null check guards calls made before
        // onCreate assigns the view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after each interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog; building an instance shows it, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout supply the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonDialogDismiss = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonDialogDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Perform action on click
                    Intent lastIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno10.class);
                    startActivity(lastIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // These nested reads only return values; with the monthly flag set, no ad
                        // is shown whatever they hold.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show an ad if the user has no monthly subscription
                        mInterstitialAd.show();
                    }
                    // Stop the running timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the timer stays paused until the screen's
                    // own continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
