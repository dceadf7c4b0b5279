/*
 * Runs a 60-second rest countdown between two workout screens, showing the coming exercise's name
 * and looping GIF, and opens MainActivity2 when the count reaches zero. One countdown timer drives
 * both the seconds text and the progress bar. The pause, info, share and close actions only raise
 * the isPaused flag; the timer then cancels itself on its next tick, and the last seen remaining
 * time stays in timeRemaining. The continue button builds a fresh timer from that remaining time,
 * and onStop/onStart use the same path to pause and resume while the screen is hidden. Ads appear
 * unless one of three subscription flags is stored, and whistle and voice cues follow two user
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so the click handlers, both timer instances and the
 * lifecycle callbacks read and write the same flags.
 */
public class Pause_2 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, set in onCreate before any timer starts; both timers' progress
     * formula divides by it.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Raised by every pausing action; a timer that sees it on its next tick cancels itself. Only
     * the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving through the left/right arrows or the exit dialog, so a tick that arrives
     * after navigation stops the timer; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continue restarts from this value, so the
     * count resumes from the last tick rather than the exact moment of the pause.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue handler each time it runs; onStop cancels whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when a countdown was actually running, so onStart resumes it; a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /*** Remove/Block Ads ***/
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored purchase counts as non-subscribed
     * and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /*** Bundle ***/
    String ejercicioName;
    /**
     * Name spoken when going back with the left arrow; here it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Forwarded unchanged to the details screen as the "video" extra.
     */
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Block Screen Rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*** Intent ***/
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name, opened from the app's assets below and also passed to the details
        // screen.
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        /*** Toolbar ***/
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*** Gif Imageview ***/
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen carries
        // on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Commons IO reads the whole stream into memory as one byte array for the GIF view.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        /*** Icon ***/
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /*** Card View ***/
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        /*** Info ejercicio ***/
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop Gif Duration
                gifImageView.stopAnimation();
                // Only the flag is raised; the running timer notices it on its next tick and
                // cancels itself, and the count stays stopped after returning until continue is
                // pressed.
                isPaused = true;
                Intent info = new Intent(Pause_2.this, DetailActCls.class);

                // Pass data object in the bundle and populate details activity.
                info.putExtra("titulo", titu);
                info.putExtra("desc", des);
                info.putExtra("gif", g);
                info.putExtra("video", v);
                startActivity(info);
            }
        });

        ///////////////////////////////////////////////////
        //BOTTOM BANNER AD                                //
        /////////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner and skips loading it; an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        /*** Titulo Text ***/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /*** Sounds ***/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /*** Progressbar duration in seconds ***/
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored while it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /*** Sound TTS ***/
        ///////////////////////////////////////////////
        // INITIALIZE WITH THE TTSMANAGER           //
        ////////////////////////////////////////////
        ttsManager = new TTSManager();
        // Initialised before any timer starts, since onFinish and several buttons queue speech
        // through it.
        ttsManager.init(this);

        ///////////////////////////////////////////////
        // PAUSE COUNTDOWN                          //
        //////////////////////////////////////////////
        long durationMillis = duration * 1000; // Convert duration to milliseconds
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the other actions; nothing here resumes the count, which is left to
                // continue.
                new DialogInfoClase9Entreno7(Pause_2.this);
            }
        });

        // Ticks every 100 ms. Each tick shows whole seconds left (59999 ms shows 59) and sets
        // progress to millis / (duration * 10): with duration 60 that is millis / 600, so 60000 ms
        // gives 100 and 30000 ms gives 50, falling to 0 as the count ends.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update your timer UI here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here; timeRemaining keeps the value from the previous
                    // tick for a later resume.
                    cancel();
                }
            }

            // Plays the whistle and speaks the next exercise name when enabled, then opens
            // MainActivity2; finishAffinity closes this activity and those below it in the task,
            // while the arrow buttons only finish this one.
            public void onFinish() {
                // When the timer finishes, start the next activity
                //////////////////////////////////////////////
                //  ACTIVATE WHISTLE SOUND                 //
                ////////////////////////////////////////////
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                ///////////////////////////////////////////////
                // ACTIVATE OFF INTRODUCTION SOUND TTS      //
                //////////////////////////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0); // Reset the progress bar
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to the next screen immediate.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /*** Buton cerrar ***/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by its constructor; its close and continue buttons
                // only dismiss it, so the count stays paused until the continue control on this
                // screen is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*** Buton share ***/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the shared text is only the store
                // link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String downloadLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String message = downloadLink;
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        /*** Buton continuar ***/
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle continue button click
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume your timer here
                long remainingTime = timeRemaining;
                // Cancels the older instance so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining;
                // the progress formula still divides by the full duration, so the bar continues
                // from where it stopped, e.g. 25000 ms remaining gives 41.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update your timer UI here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Timer finished after resuming
                        // When the timer finishes, start the next activity
                        //////////////////////////////////////////////
                        //ACTIVATE OFF INTRODUCTION SOUND TTS      //
                        /////////////////////////////////////////////
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*** Buton pausa ***/
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only raises the flag; the timer cancels itself on its next tick, and the
                // spoken pause cue follows if "voz" is on.
                gifImageView.stopAnimation();
                isPaused = true;
                ///////////////////////////////////////////////
                // ACTIVATE INTRODUCTION SOUND TTS          //
                //////////////////////////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        /*** Buton left ***/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so that a tick arriving before this activity is gone stops
                // the timer instead of updating views.
                isPaused = true;
                isCanceled = true;
                ///////////////////////////////////////////////
                //ACTIVATE OFF INTRODUCTION SOUND TTS      //
                //////////////////////////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                // Goes back to MainActivity1 after announcing ejercicio0Name, finishing only this
                // activity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*** Buton right ***/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                ///////////////////////////////////////////////
                //ACTIVATE OFF INTRODUCTION SOUND TTS      //
                //////////////////////////////////////////////
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                // Skips the rest of the countdown, going to the same MainActivity2 that the
                // countdown opens when it ends.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*** Interstitial ***/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd
                .setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /*** onStart ****/
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop paused; performClick reuses the continue handler,
        // including its voice cue, and the flag is cleared first so this happens once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /*** onStop ****/
    @Override
    protected void onStop() {
        // The GIF stops while the screen is hidden, and a running countdown is paused until
        // onStart.
        super.onStop();
        // Only a running countdown is marked for resume; one already paused or cancelled is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Exit confirmation dialog, built and shown entirely in its constructor, so callers create it
     * with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // Opens the routine screen before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    startActivity(intent);
                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // Reached only when none of the three subscription flags is set.
                        mInterstitialAd.show();
                    }
                    // The flag stops the countdown at its next tick. The dialog is then dismissed
                    // and this activity finished.
                    isCanceled = true; // Stops the running countdown
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*** Load Interstitial ***/
    private void requestNewInterstitial() {
        // Builds a request tagged with DEVICE_ID and loads it into the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*** Initialise Bottom Banner Ad ***/
    private void setUpBottomBanner() {
        // Called from onCreate only for non-subscribers; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed(){
            }
        });
    }

    /**
     * Forwards the activity's resume to the banner; the null check covers a layout where the
     * banner view was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity, under the same null check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
