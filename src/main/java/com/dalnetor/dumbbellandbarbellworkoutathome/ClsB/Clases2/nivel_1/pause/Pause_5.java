/*
 * Runs the 90-second rest countdown shown before the next exercise in a level-1 routine. It shows
 * that exercise's title and looping GIF, counts down in a text view and a progress bar, and at
 * zero plays a whistle and/or speaks the exercise name, then opens MainActivity5 and clears the
 * task. Pausing sets the shared flags isPaused or isCanceled, which make the next tick cancel the
 * timer, while timeRemaining keeps the last ticked value so the continue button can build a new
 * timer from it. onStop and onStart use resumeOnStart to stop the countdown when the screen is
 * left and to restart it on return. Subscription flags read from a private preference file decide
 * whether a bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, set once in onCreate; it also scales the progress value in both tick
     * handlers.
     */
    private int duration;
    /**
     * When true, the next tick of any running timer cancels it instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (previous, next or exit), so a pending tick stops
     * rather than updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, the starting length for the timer the continue
     * button creates; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case
     * and not after a deliberate pause.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * File holding the subscription flags, separate from the default preferences that hold the
     * whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A flag that was never saved reads as false, which shows the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Orientación solo Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is spoken when going back to MainActivity4, and ejercicioName is shown as
        // the title and spoken when moving on to MainActivity5.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from the app assets into memory. If the asset can't be opened, the
            // exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView img5 = findViewById(R.id.ejer5);
        img5.setImageResource(R.drawable.ic_ejercicios);
        img5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown without setting resumeOnStart, so
                // the user must tap continue on return.
                Intent miIntent = new Intent(Pause_5.this, DetailActCls.class);
                miIntent.putExtra("titulo", titu);
                miIntent.putExtra("desc", des);
                miIntent.putExtra("gif", g);
                miIntent.putExtra("video", v);
                startActivity(miIntent);
            }
        });

        // setup bottom ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the nested checks hide it
        // again. When the monthly flag is false, ads load whatever the biyearly and yearly flags
        // hold.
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

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 90 seconds, so the timer below runs for 90 000 ms and ticks every 100 ms.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain toward the other end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long duracion = duration * 1000;


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it. The countdown stays paused until continue is
                // tapped.
                new DialogInfoWeider(Pause_5.this);
            }
        });


        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration*10) maps the remaining time onto 100..0. For example, 90
                    // 000 / 900 gives 100, and 45 000 gives 50. The text shows whole seconds, so
                    // 45 900 ms displays 45.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    // Recorded only while running, so a pause keeps the value from the last
                    // visible tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is the only place a paused timer stops. Flags set between ticks take
                    // effect at most 100 ms later.
                    cancel(); // detener el temporizador
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String fragmentName = ejercicioName;
                    ttsManager.initQueue(fragmentName);
                }

                progressBar.setProgress(0);

                Intent miIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The exit-confirmation dialog opens and the countdown pauses until continue is
                // tapped or the user exits.
                new DialogCerrarRutina(Pause_5.this);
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
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String fragmentName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fragmentName);
                }

                // Tapping continue while already running also restarts the timer, from the last
                // ticked value.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duracion = timeRemaining;
                // The old timer is cancelled before a new one is built so that only one timer
                // updates the views and reaches onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining
                // instead of the full 90 seconds. For example, pausing at 30 400 ms restarts a 30
                // 400 ms countdown whose progress starts at 33.
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // detener el temporizador
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String fragmentName = ejercicioName;
                            ttsManager.initQueue(fragmentName);
                        }
                        progressBar.setProgress(0);
                        Intent miIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(miIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Set up buttons
        ImageView pauseButton = findViewById(R.id.pausa);

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String fragmentName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(fragmentName);
                }
            }
        });

        ImageView leftButton = findViewById(R.id.left);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the timer from updating views while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String fragmentName = ejercicio0Name;
                    ttsManager.initQueue(fragmentName);
                }
                Intent miIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                // Here only this activity is finished; it is not cleared with finishAffinity as in
                // onFinish.
                finish();
            }

        });

        ImageView rightButton = findViewById(R.id.right);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String fragmentName = ejercicioName;
                    ttsManager.initQueue(fragmentName);
                }

                Intent miIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(miIntent);
                overridePendingTransition(0, 0);
                finish();


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on continue restarts the countdown from timeRemaining and, if voice
            // is on, speaks the continue phrase too.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is stopped and marked for resuming. A countdown paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called. Back opens the exit confirmation and pauses
        // the countdown instead of closing the screen.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Create an ad request
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Optionally populate the ad request builder.
                adRequestBuilder.addTestDevice(DEVICE_ID);
        // Add the ad request to `av_bottom_banner` & show ads!
        AdRequest adRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The constructor builds and shows the dialog on its own, and callers keep no reference to it.
     * Cancelling the dialog or tapping either close control only dismisses it and leaves the
     * countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means touching outside or pressing back also dismisses it, with the same
            // effect as the close buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Agregar botones
            ImageView imgbuttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            imgbuttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any pending tick before this activity finishes and the
                    // level screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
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
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity even when it was
        // hidden and never loaded.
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
