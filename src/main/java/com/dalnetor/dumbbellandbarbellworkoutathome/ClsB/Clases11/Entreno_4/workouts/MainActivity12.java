/*
 * Runs one timed exercise step of a workout session. It shows the exercise name, an animated GIF
 * read from assets, a 35-second countdown and a progress bar, then moves to a pause screen when
 * time runs out or the user skips. The button handlers, lifecycle callbacks and timer ticks share
 * two flags, isPaused and isCanceled; a tick that sees either flag cancels its own timer, and the
 * continue button builds a new timer from timeRemaining. Spoken cues and a whistle follow the
 * "voz" and "pito" default preferences, and the ad banner loads unless a stored subscription flag
 * hides it. Finishing or skipping forward opens Pause_13, skipping back opens Pause_12, and
 * exiting opens Clase11ActivityEntreno4; each of these also finishes this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name and description come from string resources in onCreate and are shown or passed to the
     * detail screen. ejercicioNext is spoken before the Pause_13 screen opens.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The first timer runs for duration * 1000 ms, and every tick
     * uses duration * 10 as the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the animation or leaves, and by onStop. Only the continue
     * button clears it. Both timers check it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen. Like isPaused, it stops the timer at its next tick, and
     * while it is set onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until such a tick, and the
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it once. A pause the user
     * made is left paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preferences file holding subscription flags. It is separate from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    //   Variables Para Subscripcion_______________________________________________//
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //_______________________________________________________________________________________//

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //_______________________________________________________________________________________//

    public boolean getSubscribeItemValueFromPref(String productId) {

        SharedPreferences pref = getPreferenceObject();
        // A product id that was never stored reads as false, so the banner is shown by default.
        return pref.getBoolean(productId, false);
    }

    //_______________________________________________________________________________________//

    public void saveSubscribeItemValueToPref(String productId, boolean value) {

        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes the value synchronously before returning, unlike apply.
        prefEditor.putBoolean(productId, value).commit();
    }

    //AppCompatActivity  Clase Entremiento 11 Sesion 4---------------------------------//

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Vertical
        setContentView(R.layout.activity_clase_ejercicio_weider); // llamar layout activity_clase_ejercicio_weider

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_12); // cambiar nombre del siguiente ejercicio

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        //***************************************************************************//
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        //********************************************************************************//

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened or read, the exception is swallowed, the view stays empty and the
        // countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        //***************************************************************************//

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only raises the flag; the running timer cancels at its next tick. The
                // continue button resumes from timeRemaining after the detail screen is closed.
                isPaused = true;


                Intent myIntent11 = new Intent(MainActivity12.this, DetailActCls.class);
                myIntent11.putExtra("titulo", titulo);
                myIntent11.putExtra("desc", desc);
                myIntent11.putExtra("gif", gif);
                myIntent11.putExtra("video", video);
                startActivity(myIntent11);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a constant, so duration is always 35 seconds here.
        duration = Integer.parseInt("35");

        //***************************************************************************//
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is paused before the info dialog is built.
                isPaused = true;

                new DialogInfoWeider(MainActivity12.this);
            }
        });

        //***************************************************************************//
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. If it is true the banner is hidden, and the inner checks
        // set the same GONE state; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
            //************************** Nota Cambiar con relacion al ID de las subscripciones's
        } else {
            setUpBottomBanner();
        }

        //***************************************************************************//

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Continue clears both flags before starting a timer, because a tick that still
                // saw either flag would cancel the new timer at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is copied before the old timer is canceled, so the new timer starts
                // where the last running tick stopped.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Now that the flags are cleared, a timer that had not yet canceled itself
                    // would keep ticking next to the new one. Cancelling it first leaves a single
                    // timer.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long secondsLeft = millisUntilFinished / 1000;
                        // Pause and exit stop the timer through these flags. With a tick every 100
                        // ms it cancels itself within about a tenth of a second. timeRemaining
                        // keeps its last value so a later resume starts from there.
                        if (isPaused || isCanceled) {
                            this.cancel(); // Pausa el timer si el usuario ha pausado
                        } else {
                            textView.setText(String.valueOf(secondsLeft));
                            // Progress falls from 100 to 0. With duration 35 the divisor is 350,
                            // so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Te toca hacerlo

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the restart only when the "voz" preference is on, which is the
                    // default.
                    String weiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterText);
                }
            }
        });

        //***************************************************************************//

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // The spoken cue plays at once, while the timer stops at its next tick through
                // isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
                isPaused = true;
            }
        });

        //***************************************************************************//

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Skipping back sets both flags so the timer stops and onStop does not schedule a
                // resume on the way out.
                isPaused = true;
                isCanceled = true; // Desactivar el timer

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed by the current exercise name.
                    ttsManager.initQueue(pausaText + ejercicioName);
                }

                Intent myIntent = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(myIntent);
                // Removes the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Closing this activity means returning from the pause screen does not land on a
                // stale countdown.
                finish();

            }
        });

        //***************************************************************************//

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Skipping forward leads to the same Pause_13 screen as a finished countdown, but
                // without the whistle.
                isPaused = true;
                isCanceled = true; // Desactivar el timer

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(pausaText + ejercicioNext);
                }

                Intent myIntent = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //***************************************************************************//

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // The dialog opens first and the timer is paused, so the countdown does not run
                // out behind it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //***************************************************************************//

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing link as plain text through the system chooser;
                // the timer stays paused until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                String packageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String Url = "https://play.google.com/store/apps/details?id=" + packageName;

                sendIntent.putExtra(Intent.EXTRA_TEXT, Url);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //***************************************************************************//
        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated, so its fill shrinks from the opposite side as progress counts
        // down from 100.
        progressBar.setRotation(180);

        //***************************************************************************//

        textView = findViewById(R.id.timer);

        //***************************************************************************//

        ttsManager = new TTSManager();
        // Created before any handler can run, because the continue, pause and skip handlers call
        // initQueue on it.
        ttsManager.init(this);

        //***************************************************************************//

        long millisInFuture = duration * 1000;
        // First countdown of 35000 ms, ticking every 100 ms, with the same tick logic as the timer
        // the continue button builds.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @SuppressLint("DefaultLocale")

            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                if (isPaused || isCanceled) {
                    this.cancel(); // Pausa el timer si el usuario ha pausado
                } else {
                    textView.setText(String.valueOf(secondsLeft));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    //***************************************************************************//
    @SuppressLint("SetTextI18n")
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the continue button so the same path runs, including its spoken cue when
        // "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //***************************************************************************//
    @SuppressLint("SetTextI18n")
    @Override

    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resume. A user pause or a cancel stays as it
        // is, and onStart will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBackPressed(){
        // Back opens the exit confirmation instead of leaving at once, and pauses the countdown
        // while it shows.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //***************************************************************************//

    private void onCountdownFinish() {
        // Sets the bar to empty, because the last tick may have left a small non-zero value.
        progressBar.setProgress(0);

        // Whistle and voice each default to on when the preference was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausaText = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pausaText + ejercicioNext);
        }

        //******************************************************************************//
        Intent myIntent31 = new Intent(MainActivity12.this, Pause_13.class); // pass classname here you want to redirect
        // A finished countdown always moves to Pause_13, speaking the next exercise name first
        // when voice is on.
        MainActivity12.this.startActivity(myIntent31);
        overridePendingTransition(0, 0);
        finish();
        //******************************************************************************//
    }

    /**
     * Building an instance creates and shows the exit dialog. As an inner class, its listeners can
     * set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {

        @SuppressLint("SetTextI18n")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch leaves isPaused true, so the user must press
            // continue to restart the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //***********************************************************************************//

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss the dialog; neither one restarts the paused
                    // countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as leaving so onStop does not schedule a resume. The timer
                    // is already paused by the handler that opened the dialog.
                    isCanceled = true;  //********************* cerra runnable duraclion*/
                    // Opens the routine screen and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno4.class);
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

    //**************************************************************************************************************************************************/

    private void setUpBottomBanner() {

        // Builds the ad request with the device id registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    //**************************************************************************************************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy calls. The null check
        // covers calls made before the banner is looked up in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //**************************************************************************************************************************************************/

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //**************************************************************************************************************************************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //**************************************************************************************************************************************************/
}
