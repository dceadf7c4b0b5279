/*
 * Runs a 60-second rest screen before the next exercise: it shows that exercise's title and its
 * animated GIF from assets, and counts down on a progress bar. When the countdown ends it may play
 * a whistle and speak the exercise name, as set by the "pito" and "voz" preferences, then opens
 * MainActivity18 and calls finishAffinity. The flags isPaused and isCanceled are shared by every
 * click handler, by the lifecycle callbacks and by the timer. Handlers only set the flags, and the
 * timer cancels itself on its next tick, keeping timeRemaining so the continue button can start a
 * fresh timer from there. onStop pauses a running countdown and onStart resumes it. Subscription
 * flags stored in "MyPrfDB" decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Preference file that holds only the subscription booleans. It is separate from the default
     * preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed unchanged to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds. It sets the timer's total milliseconds and also the divisor
     * that turns the remaining milliseconds into progress.
     */
    private int duration;

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (speech) switches. Both count
     * as true when the key is absent.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Set by every handler that interrupts or leaves the screen, and cleared only by the continue
     * button. A running timer checks it on each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by the back, next and exit actions. Once it is true, onStop no longer arranges a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick, and the starting length of the timer the
     * continue button builds. It is 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes just those
     * interrupted countdowns.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // A subscription key that was never saved reads as false, which means ads are shown.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean val) {
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // dropped here.
        getPreferenceEditObject().putBoolean(item, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the phrase spoken by the back button, and ejercicioName is the phrase
        // spoken when moving forward. Both are read from the same string resource.
        ejercicio0Name = getResources().getString(R.string.man_m9_7);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened or read, the exception is swallowed and the view stays
        // empty. Nothing else on the screen depends on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch ( IOException ignore ) {
        }

        ImageView ejer18 = findViewById (R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        int id2 = R.color.colorRojo;
        // SRC_IN keeps the icon's shape and replaces all of its colour with colorRojo.
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), id2), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById (R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final  String titulo1= ejercicioName;
        final String desc1 =ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout linearInfo = findViewById(R.id.info);
        // Opening the details screen pauses the countdown through isPaused. It passes the title,
        // description, GIF asset name and video id as the extras "titulo", "desc", "gif" and
        // "video".
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between loading the banner and hiding it. The nested
        // biyearly and yearly checks set the same GONE visibility again.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar=findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 gives 60000 ms. The product is computed in int and then widened, which is fine
        // at this size.
        final long finalDuration = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown, and only the continue button restarts it.
                new DialogInfoClase9Entreno11(Pause_18.this);
            }
        });

        // The helper timer ticks every 100 ms, and the pause flags are checked on each tick. A
        // pause therefore takes effect within about 100 ms.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(finalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The divisor is duration × 10, which is 600 for 60 s, so the value runs from
                    // 100 down to 0. For example, 30000 ms left gives 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Whole seconds, truncated: 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // A pause request does not stop the timer directly. The timer stops itself
                    // here on the first tick that sees either flag set.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextex = ejercicioName;
                    ttsManager.initQueue(nextex);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the workout activities below this one in the task, so
                // going back from MainActivity18 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the countdown. Its "continue" button only dismisses the
                // dialog, so the countdown resumes only through the continue icon.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown because the chooser sends this screen into the
                // background.
                isPaused = true;
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intentShare, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stopped timer cannot be resumed, so this handler builds a new timer that runs
                // for timeRemaining milliseconds. Its tick and finish logic repeat the first
                // timer's.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared first. Otherwise the new timer's first tick would see
                // them and cancel itself at once.
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before the new one starts, so that two timers
                    // never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextex = ejercicioName;
                            ttsManager.initQueue(nextex);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // The finish path matches the first timer's: whistle, speech, then
                        // MainActivity18 with finishAffinity.
                        finishAffinity();
                    }
                }.start();
            }
        });
        
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is not touched here. It cancels itself on its next tick and leaves
                // timeRemaining for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this activity goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String atras = ejercicio0Name;
                    ttsManager.initQueue(atras);
                }
                // Goes back to the previous exercise screen, MainActivity17. Plain finish() keeps
                // the rest of the task.
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping the rest goes straight to MainActivity18 without the whistle.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextex = ejercicioName;
                    ttsManager.initQueue(nextex);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue icon in code reuses its restart logic, including the spoken
            // "continue" prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here and marked for automatic resume. A
        // countdown the user paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving, and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the exit dialog itself. No instance of the class is ever
     * used after construction.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so that onStop does not arrange a resume.
                    // The routine's overview screen, Clase12ActivityEntreno4, is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built once and loaded right away. The listener callbacks below are empty
        // and change nothing.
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
        // Each lifecycle callback forwards its state to the ad view, skipping it when the view was
        // not found.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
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
