/*
 * Runs a 70-second countdown screen before a giant-set exercise. It shows that exercise's animated
 * GIF, title and info links, then hands off to the next exercise activity when time runs out. One
 * CountDownTimer drives a numeric readout and a progress bar. The click handlers, the close dialog
 * and the lifecycle callbacks coordinate only through the isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields. Pausing never stops a timer directly: it raises a flag, and the running
 * timer cancels itself on its next tick. Resuming always builds a fresh timer from the last
 * recorded remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {

    /**
     * Built and initialised in onCreate. Every spoken cue (exercise names, pause and continue
     * phrases) is queued through it.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Filled once in onCreate. ejercicio0Name is spoken when moving back to MainActivity24, and
     * ejercicioName when moving on to MainActivity25.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Countdown length in seconds. Besides setting the start time, it is the divisor that turns
     * milliseconds left into a progress percentage.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the countdown and cleared only by the continue button.
     * While true, the next onTick cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (previous, next, or exit from the dialog), so ticks stop
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue handler starts its
     * replacement timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop cut off a running countdown, so that onStart restarts it by simulating a
     * tap on the continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the private PREF_FILE store. The sound and voice switches are
     * read from the default shared preferences instead, so these helpers only see the former.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, which keeps the ad banner visible for users with
     * no recorded subscription.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise texts come from string resources so they follow the device language. The
        // GIF file name refers to the app's assets folder.
        ejercicio0Name = getResources().getString(R.string.barra_m1_13);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view is left
        // without an animation. The rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        final ImageView imageEjercicio2 = findViewById(R.id.ejer25);
        imageEjercicio2.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies let the anonymous click listener capture the values for the detail screen's
        // intent extras.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through isPaused. It restarts only when
        // the user taps continue, or when onStop/onStart find it still running.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_25.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides whether an ad is requested. When it is set the banner is
        // hidden, and the nested checks only hide it again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // This is the default preference store, where the "pito" (whistle) and "voz" (voice)
        // switches are read, each defaulting to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 70, so the countdown starts at 70 × 1000 = 70000 ms.
        duration = Integer.parseInt(String.valueOf(70));
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction. The bar then empties toward
        // the opposite side as the percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long time2 = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);
            }
        });
        // Ticks every 100 ms. The same tick and finish logic is repeated in the continue handler's
        // replacement timer, so any change must be made in both places.
        countDownTimer = new CountDownTimer(time2, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: a paused or cancelled flag makes the timer cancel itself
                // here, and timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the percentage of time left: at 35000 ms with a duration of 70, 35000
                    // / 700 = 50, and at the full 70000 ms it gives 100.
                    int per = (int) (millisUntilFinished / ( duration * 10));
                    progressBar.setProgress(per);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // The whistle sounds and the next exercise's name is spoken before switching to
            // MainActivity25. The progress bar is zeroed because the last tick may have left a
            // small value.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the same task, so
                // MainActivity25 is left as the task's root. The previous and next buttons only
                // call finish().
                finishAffinity();
            }
        };
        countDownTimer.start();
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Resume works by replacing the timer rather than restarting it. onStart also reaches this
        // path, through performClick, after the screen was stopped mid-countdown.
        ImageView buttonOk = findViewById(R.id.continuar);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String param = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(param);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Worked case: paused when the last tick reported 42300 ms, the new timer runs
                // 42300 ms, and its first ticks show 42 and a progress of 42300 / 700 = 60.
                long millisInFuture = timeRemaining;
                // Cancels any timer that is still running, so two timers never update the readout
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza la interfaz con el progreso del temporizador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int per = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(per);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String phrase = ejercicioName;
                            ttsManager.initQueue(phrase);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        // Only raises the flag and stops the GIF. The timer itself ends on its next tick, up to
        // 100 ms later.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String params = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(params);
                }
            }
        });
        // Setting isCanceled before leaving stops the timer's next tick. It also keeps onStop from
        // setting resumeOnStart while the activity finishes.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicio0Name;
                    ttsManager.initQueue(phrase);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the rest of the countdown and opens the same exercise screen that onFinish would,
        // without the whistle.
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                Intent intent = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Runs on first start too, but then resumeOnStart is false, so only the GIF is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is still running is stopped here and marked for restart in onStart. A
     * countdown the user had already paused stays paused, because isPaused is already true and
     * resumeOnStart is not set.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It opens the exit confirmation dialog and pauses
     * the countdown, as the close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The ad request registers DEVICE_ID as a test device. The listener's callbacks are empty.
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

    /**
     * The banner's resume, pause and destroy follow the activity's callbacks. The null checks
     * cover the case where the lifecycle reaches them before onCreate has assigned the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Building an instance is enough to show the dialog. Every caller sets isPaused, so dismissing
     * it leaves the countdown paused until continue is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is raised before finishing, so a pending tick cancels the timer
                    // instead of updating the view. The intent then returns to
                    // Clase13ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(intent);
                }
            });
            // Like the close icon, this only dismisses the dialog. It does not resume the
            // countdown, which still needs the continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });
            dialog.show();
       }
    }
}
