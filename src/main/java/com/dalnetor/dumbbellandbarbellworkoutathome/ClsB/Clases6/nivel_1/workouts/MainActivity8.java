/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF,
 * counts down 35 seconds with a text readout and a progress bar, and then moves on to the
 * following rest screen. One CountDownTimer field is shared by the creation code and the resume
 * button. The pause, navigation and close controls only set isPaused or isCanceled, and the
 * running timer's next tick sees the flag and cancels itself, while timeRemaining keeps the last
 * tick so a resume can start a fresh timer from there. Voice prompts and a whistle follow the
 * default shared preferences, and subscription flags in a separate preferences file decide whether
 * the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the starting milliseconds and as the divisor that
     * turns remaining milliseconds into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * When either isPaused or isCanceled is true, the next timer tick cancels that timer instead
     * of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * A separate store from the default preferences in sharedPref. Subscription flags live here,
     * while voice and whistle settings live there.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Key) {
        // A key that was never saved reads as false, so an unknown subscription counts as
        // inactive.
        boolean value = getPreferenceObject().getBoolean(Key, false);
        return value;
    }

    public void saveSubscribeItemValueToPref(String Key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(Key, value);
        // commit writes the change synchronously before returning.
        edit.commit();
    }

    private AdView mBottomBanner;
    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m9_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_4);
        ejercicioGif = "man_m9_4.gif";
        ejercicioVideo = "nLvdUg9yqpo";
        ejercicioNext = getResources().getString(R.string.barra_m9_8);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout palabra = findViewById(R.id.info);
        palabra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds the countdown already paused, so
                // resumeOnStart stays false and the timer waits for the continue button after
                // returning.
                isPaused = true;
                Intent in = new Intent(MainActivity8.this, DetailActCls.class);
                in.putExtra("titulo", titu);
                in.putExtra("desc", des);
                in.putExtra("gif", g);
                in.putExtra("video", v);
                startActivity(in);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so each exercise runs 35 seconds.
        duration = Integer.parseInt("35");
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider mDialog = new DialogInfoWeider(MainActivity8.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the ad banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;

                // Resuming starts a new timer from the last recorded remaining time. Any earlier
                // timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A 100 ms tick interval means a flag set by pause or navigation stops the timer
                // within about one tick.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10, so for 35 seconds it is 350. At 35000
                            // ms the progress is 100, and at 17500 ms it is 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself from inside its own tick, leaving
                            // timeRemaining at the last value written.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting "voz" defaults to true, so prompts are spoken unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView buttonpause = findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only sets the flag. The running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the old timer on its next tick. This screen then
                // finishes after opening Pause_8, and the name spoken is the current exercise
                // rather than the next one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.pausa);
                    String ntip = ejercicioName;
                    ttsManager.initQueue(back + ntip);
                }
                Intent in = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }

        });
        ImageView right2 = findViewById(R.id.right);
        right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same steps as the left button, but it opens Pause_9 and announces the next
                // exercise, matching what happens when the countdown finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String back = getResources().getString(R.string.pausa);
                    String ntip = ejercicioNext;
                    ttsManager.initQueue(back + ntip);
                }
                Intent in = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Pausing here keeps the
                // countdown stopped while it is open.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(MainActivity8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser, with the countdown paused
                // meanwhile.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners above are attached. Those listeners use ttsManager only when
        // clicked, which happens after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Milliseconds: 35 seconds gives 35000.
        int millisInFuture = duration * 1000;
        // The first countdown starts immediately from the full duration. Later resumes replace it
        // with a new timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * If onStop interrupted a running countdown, clicking continue rebuilds the timer from
     * timeRemaining and, when voice is on, speaks the resume phrase.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged for resume. One the user already
        // paused or cancelled stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back opens the close-routine dialog instead of finishing the
        // activity.
        DialogCerrarRutina salir = new DialogCerrarRutina(MainActivity8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of either timer. It follows the same path as the right button, with an
     * optional whistle controlled by the "pito" setting, which defaults to true.
     */
    private void onCountdownFinish() {
        // Empties the progress bar once the countdown has run out.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String back = getResources().getString(R.string.pausa);
            String ntip = ejercicioNext;
            ttsManager.initQueue(back + ntip);
        }

        // Going to the rest screen with no transition animation and finishing means this exercise
        // screen is not left in the back stack.
        Intent in = new Intent(MainActivity8.this, Pause_9.class);
        startActivity(in);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device. The listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards activity lifecycle to the banner. The view is assigned in onCreate even when
     * subscribers have it hidden, so these calls still run for them.
     */
    public void onResume() {
        super.onResume();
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

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the dialog in its constructor, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it just like the close and continue
            // buttons, leaving isPaused true until continue on the main screen is pressed.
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
                public void onClick(View v) {
                    // Marking the countdown cancelled before leaving makes any remaining tick
                    // cancel the timer instead of reaching onFinish and opening the rest screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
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
