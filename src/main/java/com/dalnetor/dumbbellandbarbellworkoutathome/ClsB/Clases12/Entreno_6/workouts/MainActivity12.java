/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title and an animated GIF
 * from assets, counts 35 seconds down on a text view and a progress bar, and then moves on to a
 * rest screen. The pause, continue, skip-back and skip-forward buttons, the stop/start callbacks
 * and the close dialog all steer the countdown through the shared isPaused, isCanceled,
 * timeRemaining and resumeOnStart fields. Each timer tick checks the two flags and cancels itself
 * once either is set. Spoken cues and a whistle depend on the "voz" and "pito" default
 * preferences, and a bottom ad banner is shown unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Created in onCreate only after every listener is registered; the listeners read it only when
     * clicked, and by then it is set.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that stops the exercise; the running timer sees it on its next tick and
     * cancels itself, so a pause takes effect within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is abandoned for another activity; apart from field initialisation, it
     * is cleared only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it also sets the divisor for the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif, ejercicioNext;

    /**
     * Milliseconds left as of the last active tick; the continue button builds its new timer from
     * this value, so a resume starts where counting stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    // LOAD BANNER
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to register a device for test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Shared Preference to save SubScribed Items.
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * The "MyPrfDB" file holds one boolean per subscription product id; mode 0 opens it as private
     * to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(
            final String subsProductID) {
        // Returns false for any product id that was never saved, so a user with no stored flag
        // counts as unsubscribed.
        return getPreferenceObject().getBoolean(subsProductID, false);
    }

    public void saveSubscribeItemValueToPref(final String subsProductID,
                                             boolean isSubscribed) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(subsProductID, isSubscribed)
                .commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";
        ejercicioNext = getResources().getString(R.string.man_m3_18);

        ((ImageView)findViewById( R.id.image)).setImageResource(R.drawable.clases_b_09);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened, the exception is swallowed and the screen works without animation.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // The info listener below captures these local final copies and sends them as intent
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById( R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout)findViewById(R.id.info)).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v){

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; after returning, it stays paused
                // until continue is pressed, because onStop sees isPaused and schedules no resume.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this , DetailActCls.class );
                //based on item add info to intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first countdown runs for 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno13 dialogInfoClase9Entreno13 = new DialogInfoClase9Entreno13(MainActivity12.this);
            }
        });

        // LOAD BANNER
        // Google Mobile Ads SDK
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks set the same visibility), otherwise an ad is loaded.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer before the field is replaced with a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining with 100 ms ticks; the tick and finish logic mirrors
                // the first timer built at the end of onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Se ejecuta cada intervalo de tiempo

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so 35000 ms gives 100 and 17500 ms gives 50,
                            // which makes the bar show the percentage still to go; the text shows
                            // whole seconds, so 34999 ms displays "34".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or canceled, the timer stops itself without updating
                            // timeRemaining, so the next resume uses the last active value.
                            cancel(); // Pausar el conteo si el contador está pausado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // "voz" defaults to true, so cues are spoken unless that preference has been
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = MainActivity12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el conteo

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = MainActivity12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                // Only the flag is set here; the timer cancels itself on its next tick, and
                // continue later rebuilds it from timeRemaining.
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener el contador
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume,
                // because this activity finishes below.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String letsGo = MainActivity12.this.getResources().getString(R.string.pausa);
                    String start = ejercicioName;
                    // The cue is the pause phrase followed by this exercise's own name, whereas
                    // the right button and the finish path announce the next exercise.
                    ttsManager.initQueue(letsGo + start);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Detener el contador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String letsGo = MainActivity12.this.getResources().getString(R.string.pausa);
                    String start = ejercicioNext;
                    // Same as the left button, but it announces the next exercise and opens
                    // Pause_13, the same destination onCountdownFinish uses.
                    ttsManager.initQueue(letsGo + start);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Building the dialog shows it; the countdown pauses while it is open and stays
                // paused if the dialog is dismissed without leaving.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains toward the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisUntilFinished = duration * 1000; // Convertir segundos a milisegundos

        // This first countdown starts as soon as the screen is created; every later restart comes
        // from the continue button.
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                // Se ejecuta cada intervalo de tiempo

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pausar el conteo si el contador está pausado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is set only when onStop interrupted an active countdown; simulating a
        // continue click rebuilds the timer from timeRemaining and repeats the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; if the user had
        // already paused, the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the close-routine dialog instead of leaving, and pauses the countdown until the
     * user chooses.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so callers only need to create an
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside touch, which, like
            // the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise canceled so any remaining tick stops the timer, then
                    // opens Clase12ActivityEntreno6 and finishes this screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno6.class);
                    startActivity(intent);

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
     * Runs when the timer reaches zero: it empties the bar, optionally whistles and announces the
     * next exercise, then opens Pause_13 without animation and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" defaults to true, as "voz" does.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String letsGo = MainActivity12.this.getResources().getString(R.string.pausa);
            String start = ejercicioNext;
            ttsManager.initQueue(letsGo + start);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //LOAD BANNER
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for
        // the ad.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view's lifecycle follows the activity's, so the banner pauses, resumes and is
        // released along with it; the null check covers calls made before the view is looked up.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    /** Called before the activity is destroyed. **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
