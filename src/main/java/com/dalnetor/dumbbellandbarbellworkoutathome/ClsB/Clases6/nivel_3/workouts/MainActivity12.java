/*
 * Runs one timed exercise screen in a workout sequence, showing the exercise title, an animated
 * GIF read from the app assets, and a 35-second countdown with a progress bar, spoken cues and an
 * optional whistle. The countdown state lives in the isPaused, isCanceled and timeRemaining
 * fields, which the timer callbacks, the button listeners and the onStart/onStop pair all read and
 * write. When the countdown ends, or the user skips forward, the activity opens Pause_13 and
 * finishes; skipping back opens Pause_12. The close button and the back key go through a
 * confirmation dialog that can return to Clase6ActivityNivel_3. A bottom banner ad loads unless a
 * subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Name of the private preferences file (mode 0) that holds the subscription flags; it is
     * separate from the default preferences read for the spoken and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no saved subscription sees the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    /**
     * Exercise data set once in onCreate; the name and the next exercise's name are also spoken in
     * the cues, and the GIF value is an asset file path.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the first countdown runs for duration * 1000 ms and the progress
     * calculation divides by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should stop the countdown; the running timer reads it on each tick
     * and cancels itself, so a stop takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another exercise or the level screen; continue clears it
     * again, and onStop skips its automatic pause when it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue starts a new timer from this
     * value, so time spent paused is not counted. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown so onStart resumes it; a countdown the
     * user paused is not flagged and stays paused.
     */
    private boolean resumeOnStart = false;

    // Test device ID for AdMob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // AdMob Banner
    private AdView mBottomBanner;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio_giantset);

        // Texts come from string resources, so titles and spoken cues follow the device language.
        ejercicioName = getResources().getString(R.string.barra_m9_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_4);
        ejercicioGif = "barra_m9_4.gif";
        ejercicioVideo = "qIvyeeHmMRQ";
        ejercicioNext = getResources().getString(R.string.barra_m9_2);

        ImageView gf = (ImageView)findViewById(R.id.image);
        gf.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // The whole GIF is read into memory because GifImageView takes a byte array.
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView im1 = (ImageView) findViewById(R.id.ejer12);
        im1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown and the GIF; on return onStart restarts
        // only the GIF, and the user resumes the timer with continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        //Edita aqui para poner el tiempo del ejercicio
        String timerEjer = "35";
        // Default preferences hold the "voz" and "pito" switches read below; both count as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "35" parses to 35 seconds; a non-numeric value here would throw NumberFormatException
        // during onCreate.
        duration = Integer.parseInt(timerEjer);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        // AdMob: hide the banner for subscribers
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner with GONE, which also removes
        // its layout space; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and starts a new one from the last saved
                // tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer follows the same tick rules as the first one, and progress stays
                // scaled to the full duration rather than to timeRemaining, so the bar resumes
                // where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the full time left: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0. The
                            // text shows whole seconds, so 34999 ms reads as 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // This cue is spoken on every run of the listener, including the automatic one
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }
            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // say pause text if user activated it
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
                // The timer stops on its next tick, and timeRemaining keeps the value from the
                // last tick that ran.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer cancels itself on its next tick
                // and onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(say + name);
                }
                // overridePendingTransition(0, 0) right after startActivity removes the switch
                // animation, and finish drops this screen from the back stack, so Back from the
                // pause screen does not return here.
                final Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity (i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView)findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(say + name);
                }
                // Skipping forward opens the same Pause_13 screen that the finished countdown
                // opens.
                final Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity (i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView salir = (ImageView)findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the dialog object shows it, and the reference is not used afterwards.
                // If the user dismisses it, the countdown stays paused until continue is tapped.
                final DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise before handing a plain-text message to the system share
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // initialize progressbar / textview and countdown timer object
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from and drains toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // add tts manager
        ttsManager = new TTSManager();
        // Created before any cue can be spoken, because onFinish and the listeners queue their
        // speech through it.
        ttsManager.init(this);

        // Ticks every 100 ms over duration seconds, 35 s giving 35000 ms. The running timer stops
        // itself through the isPaused and isCanceled flags, or is cancelled by continue or onStop.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays paused until the user taps continue.
        gifImageView.startAnimation();
        // After onCreate this flag is false, so the first start only runs the GIF; after an
        // interruption, performClick reuses the continue listener to restart the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Only a countdown that is actually running is paused and flagged; cancel stops it at once
        // instead of waiting for the tick check.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back does not close the screen directly; it pauses
        // and asks through the dialog.
        final DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of either timer. The whistle and voice follow the same preference
     * switches as the buttons, then the activity moves to Pause_13 and finishes.
     */
    private void onCountdownFinish () {
        progressBar.setProgress(0);
        // play whistle if user activated it
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // say finish text if user activated it
        if (sharedPref.getBoolean("voz", true)) {
            // The cue is the pause string followed directly by the next exercise's name.
            String say = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(say + name);
        }
        // go to the next pause screen when finished
        startActivity(new Intent(MainActivity12.this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish ();
    }

    /**
     * The request registers DEVICE_ID as a test device, and the listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the screen.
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
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog built and shown inside its constructor, so callers only create an
     * instance. The close icon and the continue button just dismiss it, while the exit button
     * leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Context cc;
            cc = context;
            final Dialog dialog;
            dialog = new Dialog(cc);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back also dismisses the dialog without leaving, and the countdown
            // remains paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView x = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button si = (Button)dialog.findViewById(R.id.buttonSalir);
            Button no = (Button)dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the exercise as cancelled, opens the level screen and finishes this one, so
            // the workout is left rather than paused.
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class ));
                    dialog.dismiss();
                    finish();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
