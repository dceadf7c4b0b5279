/*
 * A rest countdown shown between two exercise screens of a workout. It shows the upcoming
 * exercise's name, a looping GIF and an info link, and counts down a fixed interval on a timer
 * text and a rotated progress bar. When the countdown ends it plays a whistle and speaks the
 * exercise name, each only if its preference is on, then opens the next exercise screen. Timer
 * callbacks, button listeners and lifecycle methods share the fields isPaused, isCanceled,
 * timeRemaining and countDownTimer. Listeners set the flags, the next tick cancels the timer, and
 * the continue button builds a new timer from timeRemaining. A banner ad loads only when the
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity locked to portrait in onCreate; all state lives in instance fields reached from the
 * anonymous listeners and timer subclasses below.
 */
public class Pause_23 extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    /**
     * Reads the named file PREF_FILE in private mode (0), which is a different store from the
     * default preferences in sharedPref that hold the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id that was never stored reads as false, which counts as not subscribed and
     * lets the banner load.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    /**
     * commit writes to disk on the calling thread before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }


    //AdMob
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken only when the user goes back to the previous screen;
        // ejercicioName is the title and is spoken on finishing or skipping forward.
        ejercicio0Name = getResources().getString(R.string.man_m7_20);
        ejercicioName = getResources().getString(R.string.man_m7_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_10);
        // Asset file name, used both to load the GIF here and as an extra for the detail screen.
        ejercicioGif = "man_m7_10.gif";
        ejercicioVideo = "O3RNgQlnXtc";

        final TextView mExercisesInfoTextView = findViewById(R.id.titulo);
        mExercisesInfoTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array and handed to the view; if the asset cannot be
        // opened, the exception is swallowed, the view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView mExercisesImageView = findViewById(R.id.ejer23);
        mExercisesImageView.setImageResource(R.drawable.ic_ejercicios);
        mExercisesImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageSuperset = findViewById(R.id.image);
        mImageSuperset.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen sets isPaused, so the next tick cancels the timer;
                // only the continue button starts a new one.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ocultar todo si está activada la suscripción

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad loads; when it is true, every nested branch
        // hides the banner, so the biyearly and yearly flags never change the result.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == false) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == false) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == false) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            } else {
                mBottomBanner.setVisibility(View.GONE);
            }
        }

        //Preparate
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Seconds as a string, parsed to int: "70" gives duration 70 and 70 * 1000 = 70000 ms
        // below.
        String mTiempoPausaEntreSeries = "70";

        duration = Integer.parseInt(mTiempoPausaEntreSeries);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeInMilliseconds = duration * 1000;

        //Info
        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog also pauses the countdown through the flag, just as the
                // info link does.
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_23.this);
            }

        });
        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags: the next tick after either one is set
                // cancels the timer, and onFinish then never runs. timeRemaining keeps the last
                // value for the resume button.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 69950 ms shows "69" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress scales remaining ms by duration * 10: with 70 s, 70000 / 700 = 100
                    // at the start, 35000 / 700 = 50 halfway, and 0 at the end.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Both switches default to true when the preference was never saved.
            public void onFinish() {
                //Pitido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VozIntroducción
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones beneath it in the task, so
                // pressing back on the next exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        //Dialog Cerrar
        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so no reference is kept;
                // the countdown pauses while it is open.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //Share Dialog
        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }

        });

        ((ImageView) this.findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last recorded tick, after the old one
                // is cancelled. Progress still divides by the full duration, so the bar
                // continues from where it stopped.
                long timeInMilliseconds = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking at once when
                // continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end-of-rest sequence as the first timer: whistle, spoken name, reset
                    // bar, next screen, close this task stack.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) this.findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag and stops the GIF; the running timer cancels itself on
                // its next tick and timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }

        });

        ((ImageView) this.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick and onStop does not
                // mark it for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here, unlike finishAffinity in onFinish, so screens
                // beneath it stay in the task.
                finish();
            }

        });

        ((ImageView) this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the next exercise screen at once, speaking
                // its name if voice is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here; a countdown paused by onStop resumes, one the user
        // paused stays paused.
        gifImageView.startAnimation();
        // resumeOnStart is set only by onStop; performClick reuses the continue listener, so the
        // voice cue and the new timer come from one place.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; cancelling it directly
        // stops it even though no further tick will check the flags.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        //Disable back button
    }

    //DIALOGO EXIT
    private class DialogCerrarRutina {

        /**
         * Builds an untitled dialog with a transparent window background and shows it at once.
         * Because it is cancelable, tapping outside or pressing back also dismisses it. The close
         * and continue buttons only dismiss; neither resumes the countdown, which stays paused
         * until the continue icon is pressed.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Referencia al botón Cerrar, del cuadro de diálogo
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
                    // Setting isCanceled before finishing means the stopped timer cannot be
                    // resumed; the user is sent back to the routine's class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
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
     * The request registers DEVICE_ID as a test device; both listener callbacks are empty, so load
     * and close events have no effect.
     */
    private void setUpBottomBanner() {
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

    //AdMob

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle whenever the field is set, including when it
        // was hidden instead of loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the screen is not in the foreground stops its ad activity
            // until onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner releases it when the activity is destroyed, including after
            // finish or finishAffinity.
            mBottomBanner.destroy();
        }
    }
}
