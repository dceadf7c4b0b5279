/*
 * Runs a ten-second rest screen before a giant-set exercise. It shows the upcoming exercise's
 * title and GIF, and counts down with a number and a progress bar. When the count ends it plays a
 * whistle and speaks the exercise name, if the stored settings allow, then opens MainActivity11
 * and closes the task's activities. The ticks of a CountDownTimer check the shared isPaused and
 * isCanceled flags: pause, info, share, close and arrow actions set them, and the continue button
 * builds a new timer from timeRemaining. onStop and onStart pause and resume a running countdown,
 * and a bottom banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding subscription flags, separate from the default
     * preferences that hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by the pause, info, share, close, back and arrow actions and by onStop; cleared
     * only by the continue button. A tick that sees it true stops the timer instead of updating
     * the display.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, by the arrow buttons or the exit button of the close
     * dialog; also cleared by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts a new
     * timer from this value. It is 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the left button goes back to MainActivity10.
        ejercicio0Name = getResources().getString(R.string.barra_m1_2);

        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if opening or reading
        // fails, the exception is swallowed and no animation is started.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final local copies shadow the fields for the anonymous listeners and timer callbacks
        // below.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;


        //CLIC IMAGEN GIF
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown, and it does not resume on
                // return: onStop sees isPaused already set and does not arm resumeOnStart, so only
                // the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent imageIntent = new Intent(Pause_11.this, DetailActCls.class);
                imageIntent.putExtra("titulo", ejercicioName);
                imageIntent.putExtra("desc", ejercicioDesc);
                imageIntent.putExtra("gif", ejercicioGif);
                imageIntent.putExtra("video", ejercicioVideo);
                startActivity(imageIntent);
            }
        });

        //BANNERS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        //PAUSE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // In the default preferences, "pito" gates the whistle and "voz" the spoken prompts; both
        // count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; it also scales the progress value in onTick.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);  //Rotar horario
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms.
        final long millisInFuture = duration * 1000;

        ImageView infoGiantSet = findViewById(R.id.buttonInfoClases);
        infoGiantSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_11.this);
            }
        });

        // The timer ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, e.g. 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 4500 ms gives
                    // 45: the value falls toward 0 as time runs out.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so a pause keeps the last running value for the
                    // continue button.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel takes effect on the next tick rather than at the moment
                    // the flag is set.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name of the next exercise announce the change; speech
                // is queued through TTSManager.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task, so back
                // from MainActivity11 does not return here.
                finishAffinity();
            }
        }.start();

        //BUTTON CLOSE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String contenidoCompartir =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sendIntent.putExtra(Intent.EXTRA_TEXT, contenidoCompartir);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BUTTON ++ - CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Speaks the continue prompt first when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before its reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time with the same tick and finish logic as the
                // first timer; e.g. paused at 6200 ms, it restarts showing 6 and progress 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //BUTTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //BUTTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a running tick stops the timer and onStop does not arm the
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished.
                finish();
            }
        });

        //BUTTON RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume again; the click
        // runs the continue listener, restarting from timeRemaining and speaking the continue
        // prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super: back shows the exit confirmation and pauses, like the close button.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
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
        // The banner's pause, resume and destroy calls follow the activity lifecycle.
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
     * Creating an instance shows the exit confirmation dialog at once; the constructor keeps no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context aContext) {

            final Dialog dialog = new Dialog(aContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);

            //transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so onStop does not mark the countdown for
                    // resume; the activity then finishes and Clase1ActivityNivel_3 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's continue
            // button is pressed.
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
