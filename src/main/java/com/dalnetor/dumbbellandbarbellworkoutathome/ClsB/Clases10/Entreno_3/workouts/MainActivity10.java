/*
 * Runs one timed exercise screen of a workout. onCreate loads the exercise's name, description and
 * GIF asset, wires the buttons, and starts a 35-second countdown that drives the seconds label and
 * the reversed progress bar. Pausing works through the shared isPaused and isCanceled flags, which
 * each timer tick checks before cancelling itself, while timeRemaining carries the last ticked
 * value into the replacement timer that the resume button creates. The end of the countdown, the
 * next button and the previous button each speak a cue when the "voz" preference allows it, open a
 * pause screen and finish this activity; onStop and onStart pause and resume a running countdown
 * when the screen leaves view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds, set to 35 in onCreate; the timers multiply it by 1000 for
     * milliseconds and by 10 for the progress divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or covers the exercise; a running timer sees it on its next
     * tick and cancels itself, so it stops within one 100 ms interval rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set before this activity finishes so a tick still pending cancels its timer instead of
     * updating views; the resume button clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts a new
     * timer from this value, so a pause loses at most the part of a tick interval that passed
     * after the last tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, so onStart knows to resume it; a
     * pause the user chose leaves it false.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Exercise data loaded in onCreate; ejercicioNext is spoken when moving forward, while the
     * previous button speaks ejercicioName instead.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags are read from this file, separate from the default preferences that hold
     * the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        Editor editor = pref.edit();
        return editor;
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(prefKey, false); //retrive the value from preference
    }

    public void saveSubscribeItemValueToPref(String prefKey, boolean value) {
        Editor editor = getPreferenceEditObject();
        editor.putBoolean(prefKey, value);                  // Storing the key and its value
        // commit writes synchronously and returns only after the write finishes, unlike apply.
        editor.commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ORIENTACION VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //VISTA PRINCIPAL
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //NOMBRE
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        //DESCRIPCION
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        //GIF
        ejercicioGif = "barra_m7_14.gif";
        //VIDEO
        ejercicioVideo = "kP3lsV51r_w";
        //NEXT
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        //NOMBRE GRUPOS
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_16);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the app assets into memory; if the file is missing or
            // unreadable the IOException is swallowed and the view stays without an animation
            // while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(Objects.requireNonNull(this).getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //FINAL BOTON INFO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, the countdown is not resumed automatically on return and the
                // user must press resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is held as a string and parsed; Integer.parseInt would throw
        // NumberFormatException if it held anything but digits.
        String during = "35";
        duration = Integer.parseInt(during);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(MainActivity10.this);
            }
        });

        // BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads one. The biyearly and yearly flags are read only
        // inside the monthly branch.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // set up bottom ad
            setUpBottomBanner();
        }

        //RECUPERAR TIEMPO
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, so the new timer runs for the saved remainder
                // rather than the full 35 seconds; the progress formula below still reaches the
                // field through MainActivity10.this.
                long duration = timeRemaining;
                // The old timer may still be scheduled if no tick has yet seen the pause flag;
                // cancelling it first keeps two timers from ticking into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Both flags were cleared just above, so this timer keeps running until
                        // another button or onStop sets one of them.
                        if (isPaused || isCanceled) {
                            // Pause or cancel the timer
                            cancel();
                        } else {
                            // Update the TextView and ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The percentage stays relative to the full duration, so a resumed
                            // timer starting at 20000 ms shows 20000 / 350 = 57, not 100.
                            int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining until the timer is finished
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Reads the default-preference switch "voz", which counts as on when never set;
                // the same check guards every spoken cue on this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s1);
                }
            }
        });

        //PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s1);
                }
                // The timer stops at its next tick, and timeRemaining keeps the value from the
                // last tick before that.
                isPaused = true;
            }
        });

        //EJERCICIO ANTERIOR
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still due cancels the timer instead of touching
                // views of an activity that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s1 + s2);
                }
                // Opens Pause_10 without a transition animation and finishes this exercise, so
                // going back from there does not return here.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //SIGUIENTE EJERCICIO
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    ttsManager.initQueue(s1 + s2);
                }
                // The next button leads to the same Pause_11 screen that the end of the countdown
                // opens, except that onCountdownFinish also empties the bar and may play the
                // whistle.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //BOTON X
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; closing the dialog or choosing continue
                // does not clear isPaused, so the countdown stays stopped until resume is pressed.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // TO MAKE ANIMATION START FROM OTHER SIDE
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn so its fill shrinks from the opposite side as progress
        // drops toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created before any click listener can run, since clicks arrive only after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // TIMER
        long duration = this.duration * 1000;

        // Starts the first countdown from the full 35000 ms with a 100 ms tick; it is running
        // before onStart is reached.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pause or cancel the timer
                    cancel();
                } else {
                    // Update the TextView and ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining milliseconds to a percentage of the full length: with
                    // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                    // 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining until the timer is finished
                    timeRemaining = millisUntilFinished;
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
        // The GIF restarts when the screen comes back; a countdown paused by onStop resumes, one
        // the user paused stays paused until the resume button.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and marked for resumption; one
        // already paused or cancelled is left alone so onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the same exit confirmation as the
        // close button and pauses the countdown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of whichever timer ran out; it empties the bar, plays the whistle when
     * "pito" is on (on when never set), speaks the next-exercise cue and moves to Pause_11,
     * finishing this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s1 = getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            ttsManager.initQueue(s1 + s2);
        }

        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // SET UP BOTTOM BANNER
    private void setUpBottomBanner() {
        // Marks the device with DEVICE_ID as a test device in the request before loading it into
        // the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // The null check lets these lifecycle calls run even when the layout yields no banner
        // view.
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

    /**
     * Builds and shows the exit confirmation inside its constructor; callers only create an
     * instance and keep no reference to it.
     */
    private class DialogCerrarRutina {
        @SuppressLint("SetTextI18n")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or a touch outside, like the close
            // icon, leaving the countdown paused.
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnclosedialog = dialog.findViewById(R.id.buttonCerrar);
            final Button btnsalir = dialog.findViewById(R.id.buttonSalir);
            final Button btncontinuar = dialog.findViewById(R.id.buttonContinuar);
            btnclosedialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            btnsalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving for Clase10ActivityEntreno3, so
                    // a pending tick cannot act on this finishing activity.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
                }
            });
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
