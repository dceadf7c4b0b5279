/*
 * Runs one timed exercise step of a workout: it shows the exercise GIF and name, counts down 35
 * seconds with a text readout and a progress bar, and then opens the pause screen that leads to
 * the next step. Pausing only sets isPaused, so the next tick cancels the timer and timeRemaining
 * keeps the last shown value. The continuar button starts a fresh timer from that value, and
 * onStop/onStart reuse the same path when the app goes to the background. The arrow buttons jump
 * to the previous or next pause screen, the close button and the back key open an exit dialog, and
 * voice cues through TTSManager and a whistle follow the default preferences. An AdMob banner is
 * shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Exercise data is set once in onCreate; ejercicioNext is what the right arrow and the end of
     * the countdown announce before opening the following pause screen.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;
    /**
     * Default preferences holding the "voz" and "pito" switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;

    //ad's
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed
     * and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_15);

        TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Load and display GIF
        byte[] bytes;
        // Reads the whole asset into memory because GifImageView takes raw bytes; if the file
        // cannot be opened, the IOException is dropped and the view stays empty while the timer
        // still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final copies are captured by the info click listener and sent as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag is set here, so returning from the detail screen does not
                // auto-resume: onStop sees isPaused already true and leaves resumeOnStart false,
                // and the user must tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent details_intent = new Intent(MainActivity10.this, DetailActCls.class);
                details_intent.putExtra("titulo", titulo);
                details_intent.putExtra("desc", desc);
                details_intent.putExtra("gif", gif);
                details_intent.putExtra("video", video);
                startActivity(details_intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also scales progress so the bar value runs from 100 at
        // the start down to 0.
        duration = Integer.parseInt("35");     // seconds of countdown

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity10.this);
            }
        });

        //AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; only when all are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes by starting a new timer from timeRemaining, the last value a running
                // tick stored. The paused timer is cancelled first.
                if (countDownTimer != null) {
                    // Without this, tapping continuar while the countdown runs would leave two
                    // timers updating the same views.
                    countDownTimer.cancel();
                }
                // With duration 35, a tick at 17500 ms shows "17" and sets progress to 17500 / 350
                // = 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Checked on every tick because pausing never cancels the timer directly;
                        // the first tick after isPaused or isCanceled is set stops it.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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

                //sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer keeps its schedule until its next tick sees this flag and cancels
                // itself.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still arriving cancels the timer instead of
                // updating the views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                //sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    String text12 = text1 + text2;

                    ttsManager.initQueue(text12);
                }

                // Going back leads to Pause_10; finish removes this step from the back stack, and
                // overridePendingTransition(0, 0) switches screens without an animation.
                Intent nxt = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(nxt);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //sonido
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    String text12 = text1 + text2;

                    ttsManager.initQueue(text12);
                }
                // Forward uses the same Pause_11 screen as a completed countdown, so skipping the
                // step and finishing it land in the same place.
                Intent nxt = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(nxt);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the GIF and timer pause; closing or continuing in the
                // dialog leaves them paused until continuar is tapped.
                new DialogCerrarRutina(MainActivity10.this);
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
                // An implicit ACTION_SEND with a plain-text link, wrapped in a chooser so the user
                // picks the receiving app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before onCreate returns, so it exists by the time any click listener or
        // onCountdownFinish uses it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity10.this);

        // The first timer starts at duration * 1000 = 35000 ms; the continuar handler builds an
        // identical timer that starts from timeRemaining instead.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // countdown is not restarted by the simulated click.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so a restart after a stop follows the same
            // path as a manual resume, including the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; a countdown the user already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Int-Var
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Read by every tick; it is true while a dialog, the detail screen or the pause button holds
     * the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through the arrows or the exit dialog; ticks treat it like
     * isPaused, and continuar clears both.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the views; continuar restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    //sonido
    private TTSManager ttsManager = null;

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving the step
        // directly.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer ends: it sets the bar to 0 whatever value the final tick left, plays the
     * whistle and the voice cue according to preferences, and then moves to Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //sonido
        if (sharedPref.getBoolean("voz", true)) {
            // The spoken text is the pausa string followed directly by ejercicioNext, with no
            // separator added.
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String text12 = text1 + text2;

            ttsManager.initQueue(text12);
        }

        Intent nxt = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(nxt);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only write new
     * DialogCerrarRutina(context) and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close and continue buttons
            // do.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closex = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any remaining tick from updating views before finish takes
                    // effect, and the user returns to ClaseB_15Activity.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Called only when no subscription flag is set; the listener callbacks are empty, so the load
     * result changes nothing here.
     */
    private void setUpBottomBanner() {
        // Load an ad into the AdMob banner view.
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

        // The banner is assigned in onCreate whether or not an ad is requested, so a hidden banner
        // is still resumed, paused and destroyed along with the activity.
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
}
