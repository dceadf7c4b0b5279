/*
 * Runs one timed giant-set exercise screen at level 3. It shows the exercise GIF, a 35-second
 * countdown with a progress bar, and optional spoken cues and a whistle, all driven by default
 * preferences. The isPaused and isCanceled flags are shared by the timer ticks, the buttons and
 * the lifecycle callbacks: any handler that sets them stops the running timer on its next tick.
 * The continue button restarts the timer from timeRemaining. The timer finishing or the right
 * arrow leads to Pause_13, and the left arrow leads to Pause_12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it scales both the timer (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the exercise; the timer checks it each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button starts a
     * fresh timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences used for the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }

    /**
     * Missing keys read as false, so a device with no stored subscription is treated as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    //To save our subscription data locally in shared preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so a read made right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


//-----------------------------------------------------------------------------------------------------------------------//

        //Nivel-Clase-Ejercicio
        ejercicioName = getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_7);
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo = "ECw9noQZVXE";
        ejercicioNext = getResources().getString(R.string.barra_m1_2);

        //Data ejercicio
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // These copies are captured by the info click listener and sent to DetailActCls as extras.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array. If the asset cannot be opened, the
        // exception is swallowed and the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        //INFO
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here lets the timer cancel on its next tick. Because isPaused is already
                // true when onStop runs, the timer is not resumed automatically on return; the
                // user must press continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

//-----------------------------------------------------------------------------------------------------------------------//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms with 100 ms ticks.
        duration = Integer.parseInt("35");

        //INFO-BOTTOM CLASES
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the nested checks
        // return. When the monthly flag is false, the ad is loaded no matter what the other flags
        // say.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }


        //CONTINUAR
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels any timer still alive before making a new one, so two timers never write
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick rather than from the full duration, so time
                // already spent is kept.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100. With duration 35 the divisor
                            // is 350: 35000 ms gives 100, 17500 ms gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the "voz" preference has never been set.
                boolean SI = sharedPref.getBoolean("voz", true);
                if (SI) {
                    String entrena = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entrena);
                }

            }
        });


        //PAUSA
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean SI = sharedPref.getBoolean("voz", true);
                if (SI) {
                    String terminado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(terminado);
                }

                // Only the flag changes; the timer stops itself on its next tick, up to 100 ms
                // later, keeping timeRemaining at that tick's value.
                isPaused = true;
            }
        });


        // LEFT
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well makes onStop skip the auto-resume logic while the
                // activity is being finished.
                isCanceled = true;


                boolean SI = sharedPref.getBoolean("voz", true);
                if (SI) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerN = ejercicioName;
                    // Going back announces the current exercise name, while the right arrow and
                    // the finished timer announce ejercicioNext.
                    ttsManager.initQueue(pausa + ejerN);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes this screen from the back stack, so Back on the pause screen
                // does not return to a stale timer.
                finish();
            }
        });

        // RIGHT
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean SI = sharedPref.getBoolean("voz", true);
                if (SI) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejerN = ejercicioNext;
                    ttsManager.initQueue(pausa + ejerN);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor, so no reference needs to
                // be kept.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visibly drains in the opposite direction as the progress
        // value drops from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, so onCountdownFinish and every click handler
        // find a non-null manager.
        ttsManager.init(this);


        // The initial run uses the full duration and the same tick logic as the continue button.
        // Text shows whole seconds truncated, so 34999 ms displays 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A cancelled timer never reaches onFinish, so a paused or abandoned exercise does
                // not trigger the whistle or navigation.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Reiniciar el GIF
        gifImageView.startAnimation();
        // Only resumes when onStop interrupted a running timer. A user-paused exercise stays
        // paused after returning.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records a running timer as interrupted and cancels it at once rather than waiting for
        // the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener el GIF cuando la actividad ya no está en primer plano
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, and only its exit
        // button finishes the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when the countdown ends untouched. It resets the bar, plays the whistle if
     * "pito" is on (default true), announces the next exercise and moves to Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean SI = sharedPref.getBoolean("pito", true);
        if (SI) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean SO = sharedPref.getBoolean("voz", true);
        if (SO) {
            String pausa = getResources().getString(R.string.pausa);
            String ejerN = ejercicioNext;
            ttsManager.initQueue(pausa + ejerN);
        }

        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here keeps the pause screen as the only entry for this exercise on the back
        // stack.
        finish();
    }


    // BOTTOM BANNER AD
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the bottom banner.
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
        // The banner is forwarded the activity's resume, pause and destroy so its loading and
        // refresh follow the screen's lifecycle.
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
     * Inner class, so its buttons can change this activity's flags and finish it directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it; the exercise stays
            // paused in that case as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView ic_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            ic_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the run as cancelled before navigating, so onStop does not schedule a
                    // resume for a screen that is being finished.
                    isCanceled = true;
                    // Returns to the level 3 class list and then finishes this activity, ending
                    // the exercise.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                    dialog.dismiss();
                    finish();
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the timer stays paused until the continue button
                    // is pressed.
                    dialog.dismiss();
                }
            });
            //para el cuadro de dialogo
            dialog.show();
        }
    }


}
