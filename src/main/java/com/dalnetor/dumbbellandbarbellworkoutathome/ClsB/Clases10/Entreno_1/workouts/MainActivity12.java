/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF from the
 * assets and a 35-second countdown with a progress bar. When time runs out it hands off to
 * Pause_13, and the left and right arrows hand off to Pause_12 or Pause_13. The countdown state
 * lives in isPaused, isCanceled and timeRemaining: a tick records timeRemaining only while both
 * flags are false and otherwise cancels its own timer, so each pause path just sets a flag and the
 * continue button builds a new timer from the saved remainder. onStop and onStart use
 * resumeOnStart to halt a running timer when the screen leaves view and restart it on return.
 * Spoken cues (TTSManager) and a whistle (SoundPool) are each gated by a default-preference
 * toggle, and a bottom ad banner is set up unless the monthly subscription flag is stored in the
 * PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Set by the tick handlers to a value from 100 at the full duration down to 0.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; the tick handlers divide milliseconds by duration * 10 so the
     * bar reads as a percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that interrupts the countdown; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only by actions that leave the exercise (the arrows and the exit dialog), so onStop does
     * not arm a resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * App helper timer, replaced by a new instance each time the continue button is pressed.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when it interrupts a running countdown, consumed by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Registered as a test device on every banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // banner
    private AdView mBottomBanner;
    // preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the
        // default preferences used for the sound toggles.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so an absent subscription flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // DATOS de clase
        ejercicioName=getResources().getString(R.string.man_m3_5);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_5);
        // File name looked up in the app assets, both for the GIF view below and for the detail
        // screen.
        ejercicioGif="man_m3_5.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo="i4hJLPsjNgU";
        // Name of the following exercise, appended to the spoken cue when moving forward.
        ejercicioNext=getResources().getString(R.string.barra_m3_4);


        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_15);

        // Ejercicio - TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before display; an IOException is swallowed, so a
        // missing asset leaves the view without animation while the rest of the screen still
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Detalle ejercicio
        final String title = ejercicioName;
        // Final copies are captured by the info click listener below.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // Imagen
        ImageView imagen_2 = findViewById(R.id.ejer12);
        imagen_2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //stop animation
                gifImageView.stopAnimation();
                // Pausing here means the next tick cancels the timer, and because isPaused is
                // already true when onStop runs, no resume is armed; the user taps continue on
                // return.
                isPaused=true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) toggles, both read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);
        String duracion = "35";
        // 35 seconds, giving the initial 35000 ms timer and a progress divisor of 350.
        duration = Integer.parseInt(duracion);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //stop animation
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity12.this);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: the inner checks run only once it is true and set the
        // same GONE state, and any other case loads the ad.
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

        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two instances never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs from the saved remainder; for example, a pause at 21400 ms
                // restarts showing 21 and a progress of 21400 / 350 = 61.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing takes effect on the first tick after a flag is set, within
                            // 100 ms, and timeRemaining keeps its last running value.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop animation
                gifImageView.stopAnimation();

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // Only the flag is set; the running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    // The exercise name is appended directly to the pause string to form a single
                    // utterance.
                    txt = txt + ejercicioName;
                    ttsManager.initQueue(txt);
                }

                //open class Pause_12.class
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);

                // transición NULL
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so Back does not return to a
                // stale countdown.
                finish();

            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    txt = txt + ejercicioNext;
                    ttsManager.initQueue(txt);
                }

                //open class Pause_13.class
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);

                // transicion NULL
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonArrow = findViewById(R.id.buttonClose);
        buttonArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog's close and continue buttons only dismiss it, so the timer stays
                // paused until the continue button on the screen is tapped.
                new DialogCerrarRutina(MainActivity12.this);
                //stop animation
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //stop animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND through a chooser lets any sharing app handle the store
                // link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Voz
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because the tick and finish paths queue
        // speech through it.
        ttsManager.init(this);

// Timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Integer division maps the remaining time to a percentage: 35000 / 350 = 100,
                    // 17500 / 350 = 50 and 349 / 350 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{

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
        //start animation
        gifImageView.startAnimation();
        // Resuming goes through the continue button's click, so it reuses that code's timer
        // rebuild and voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is armed only if the countdown was actually running; an already paused or
        // cancelled timer stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //stop animation
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(MainActivity12.this);
        //stop animation
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the exit dialog at once; callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, which leaves the countdown paused just
            // as the continue button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View arg0) {

                    // Marking the countdown cancelled keeps onStop from arming a resume before
                    // finish() takes effect.
                    isCanceled = true;
                    Intent i2 = new Intent(getApplicationContext(), Clase10ActivityEntreno1.class);
                    startActivity(i2);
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
     * Reached from the onFinish of whichever timer is running, whether the first one or one built
     * by the continue button.
     */
    private void onCountdownFinish() {

        // The bar is cleared explicitly rather than left at the last tick's value.
        progressBar.setProgress(0);

        // Pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays before the spoken cue is queued.
            SoundPool.playWhistle(getApplicationContext());
        }
        // voz
        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            txt = txt + ejercicioNext;
            ttsManager.initQueue(txt);
        }


        //open class Pause_13.class
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);

        // transicion NULL
        overridePendingTransition(0, 0);
        finish();


    }

    // Implement Admob
    private void setUpBottomBanner() {
        // The banner is loaded only on the path where no monthly subscription flag is stored.
        AdRequest adRequest =
                new AdRequest.Builder()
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
        // The ad view is paused, resumed and destroyed together with the activity, guarded against
        // a null view.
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
