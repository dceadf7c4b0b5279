/*
 * Runs one timed superset exercise screen. It shows the exercise title, a GIF read from assets,
 * and a 35-second countdown that drives a progress bar and a seconds label. Controls pause the
 * countdown through the shared isPaused and isCanceled flags, which each timer tick checks before
 * cancelling itself. Resuming builds a new timer from timeRemaining, the last value a running tick
 * stored. Spoken cues and the whistle follow the "voz" and "pito" keys in default preferences.
 * Subscription flags in a separate preference file decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as the test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // shared preferences
    private SharedPreferences sharedPref;
    /**
     * Set by every control that halts the exercise. The running timer's next tick sees it and
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left. Like isPaused, it stops the timer on its next tick, and
     * it keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button restarts the
     * countdown from this value, and it stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It is also the progress divisor base, since millis / (duration *
     * 10) maps the full length to 100.
     */
    private int duration;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Exercise texts set once in onCreate. The name or the next name is spoken when leaving
     * through the arrows or at countdown end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Preference file for subscription flags, separate from the default preferences that hold
     * "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    // Get Editor Object

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(
            String id) {

        // A key that was never saved reads as false, so it counts as not subscribed.
        return getPreferenceObject()
                .getBoolean(id, false);

    }

    public void saveSubscribeItemValueToPref(String id,
                                             boolean value) {

        // commit() writes synchronously on the calling thread; its success result is ignored here.
        getPreferenceEditObject().putBoolean(id, value)

                .commit();

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Setting the ejercicio title datos to vars, used into a few methods
        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif = "man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";

        // Name of the following exercise, announced when moving on to Pause_11.
        ejercicioNext = getResources().getString(R.string.man_m6_8);

        // Setting the imageResource
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);


        // Setting the ejercicio title datos
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // Setting the ejercicio gif datos
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable GIF asset is silently ignored, leaving the view without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Preparing de title, desc, gif and video datos.
        // Want this vars final for setOnClickListener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Setting the imageResource
        ImageView equipo10 = (ImageView) findViewById(R.id.ejer10);
        equipo10.setImageResource(R.drawable.ic_tool_8);

        // Setting the buttonInfoRutinas fro info window.
        LinearLayout buttonInfoRutinas = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true when
        // onStop runs, no automatic resume is armed, so the user must press continue on return.
        buttonInfoRutinas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);

                // We collect title, desc, gif and video datos for show into new Activity.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds, so the first countdown below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        // Setting the buttonInfoClases.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfoClases = new DialogInfoSuperSet(MainActivity10.this);
            }
        });

        // Bottom banner ad code.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and the nested checks reapply
        // the same GONE value. In every other case an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        // Setting the continuar button.
        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new countdown timer.

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(final long millisUntilFinished) {
                            // Pausing never stops the timer directly. The first tick after a flag
                            // is set cancels it, so timeRemaining keeps the value from the last
                            // running tick.
                            if(!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // With duration 35, 35000 ms gives 35000 / 350 = 100 and 17500 ms
                                // gives 50, so progress falls from 100 toward 0.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }
                            else {
                                cancel();
                            }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when "voz" has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }
        });

        // Setting the pausar button.
        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Pause stops the GIF at once and only sets the flag for the countdown, which cancels
        // itself on its next tick. It resumes only through the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
                isPaused = true;
            }
        });

        // Setting the left button.
        final ImageView lateral = (ImageView)findViewById(R.id.left);
        // Returns to Pause_10, announcing the current exercise name. Setting isCanceled stops the
        // old timer from updating views after finish().
        lateral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerciciopausa = ejercicioName;
                    ttsManager.initQueue(pausa + ejerciciopausa);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Setting the right button.
        final ImageView lateralr = (ImageView)findViewById(R.id.right);
        // Moves ahead to Pause_11, the same screen the countdown end opens, announcing the next
        // exercise but without the whistle.
        lateralr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerciciopausa = ejercicioNext;
                    ttsManager.initQueue(pausa + ejerciciopausa);
                }
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Setting the buttonCerrar close window.
        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. The countdown stays paused while the dialog is
                // open and after it is dismissed by close or continue.
                MainActivity10.DialogCerrarRutina dialogCerrarRutina = new MainActivity10.DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Setting the buttonShare share.
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Sharing pauses the countdown like the info button, and it is not resumed automatically
        // on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                MainActivity10.this.startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar visibly empties from the opposite side as progress drops from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any listener above can run, since clicks are delivered only after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new countdown timer.
        final long newTime = duration * 1000;
        // First countdown of duration * 1000 ms with a 100 ms tick interval. Its tick logic
        // matches the timer built by the continue button.
        countDownTimer = new CountDownTimer(newTime,100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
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
        // Restarts the GIF on every start, including the first, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener to clear both flags and rebuild the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and armed for resume. One the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Button back pressed override. Stop gif to show DialogClose window when the back button is pressed.
    @Override
    public void onBackPressed() {
        // Back opens the same confirmation as the close button instead of leaving the screen, and
        // pauses the countdown.
        MainActivity10.DialogCerrarRutina dialogCerrarRutina = new MainActivity10.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Method countdown finish
    private void onCountdownFinish() {
        // Forces the bar to 0, since the last tick may have left a small positive value.
        progressBar.setProgress(0);
        // Check if the sound is turned on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejerciciopausa = ejercicioNext;
            ttsManager.initQueue(pausa + ejerciciopausa);
        }
        // Natural end of the exercise: after the optional whistle and voice cue, the screen is
        // replaced by Pause_11 with no transition animation.
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    // Bottom banner ad initialization.
    private void setUpBottomBanner() {
        // The builder's request carries DEVICE_ID as a test device; the listener callbacks do
        // nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to the banner even when it is hidden for subscribers,
        // since the view always exists after onCreate.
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

    // Class DialogCerrarRutina.
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from the constructor. Only the exit choice changes state;
         * the close icon and continue button just dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses the dialog without touching the flags,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left before opening the routine screen and finishing, so
                    // any timer still alive cancels itself instead of updating views.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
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

}
