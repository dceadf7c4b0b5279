/*
 * Runs a 90-second rest countdown before an exercise, showing that exercise's title, animated GIF
 * and a progress bar, then opens MainActivity5 when time runs out. Pause, info, detail, share,
 * close and back all raise the shared isPaused flag, and the running timer sees it on its next 100
 * ms tick and cancels itself, leaving timeRemaining at the last value shown. The continue button
 * swaps in a new timer started from timeRemaining, and onStop/onStart reuse that path to freeze
 * and later resume a countdown the user had not paused. The left and right arrows set isCanceled
 * and jump to MainActivity4 or MainActivity5. A bottom ad banner is loaded unless a stored
 * subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {


    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set once in onCreate and also used as the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; onTick only reads it, so cancelling happens
     * on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, so neither onTick nor onStop treats the countdown as
     * still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the latest tick that was not cancelled; it is the starting point for
     * the continue button's new timer and stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue button, so it always refers to the newest timer, which is the one
     * onStop cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Raised only by onStop when it froze a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * File that holds the subscription flags, kept apart from the default preferences that hold
     * the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().
                getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String KEY) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a missing subscription record counts as
        // not subscribed.
        return pref.getBoolean(KEY, false);
    }

    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KEY, value);
        // commit() writes to disk on the calling thread before returning.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Name of the preceding exercise, spoken when the left arrow goes back to MainActivity4.
        ejercicio0Name = this.getResources().getString(R.string.man_m8_1);
        ejercicioName = this.getResources().getString(R.string.man_m8_9);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory before handing it to the view.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the exercise is shown without animation
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Captured now so the detail listener sends these values as extras when clicked.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout LinearLayoutGoToDetail = findViewById(R.id.info);
        LinearLayoutGoToDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here is not undone on return from the detail screen; onStop then sees
                // isPaused and does not schedule a resume, so the user must press continue.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides; when it is false the banner loads no matter what the
        // other two flags hold.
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

        TextView TextViewPausa = findViewById(R.id.textPausa);
        TextViewPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings read below: "pito" for the whistle and "voz"
        // for speech, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 90 * 1000 = 90000 ms; the product is computed as int and then widened to long.
        final long totalDuration = duration * 1000;

        ImageView ImageViewClasesInfo =  findViewById(R.id.buttonInfoClases);
        ImageViewClasesInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_5.this);
            }
        });

        // Ticks every 100 ms and starts immediately, so the countdown runs as soon as the screen
        // is created.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long l) {
                // A tick after pausing only cancels; it does not touch the text, the bar or
                // timeRemaining, so the value shown when pausing is kept.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Dividing by duration * 10 = 900 maps 90000 ms to 100 and 0 ms to 0; with
                    // 45000 ms left the progress is 50.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String extraDescription = ejercicioName;
                    ttsManager.initQueue(extraDescription);
                }
                progressBar.setProgress(0);
                Intent timerIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(timerIntent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                // Pausing while the close dialog is open keeps the countdown from finishing behind
                // it; dismissing the dialog leaves it paused until continue is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the share chooser pauses too, so onStop will not auto-resume on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Speaks the resume prompt before restarting, including when onStart triggers this
                // by performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String extraDescription = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(extraDescription);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused with 37400 ms left, the new timer starts from 37400, shows 37
                // and sets progress 37400 / 900 = 41, matching where the bar stopped.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking together
                    // and each opening MainActivity5 when it finishes.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Still divides by the full duration, not by the remaining time, so
                            // the bar keeps its scale across pauses.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String extraDescription = ejercicioName;
                            ttsManager.initQueue(extraDescription);
                        }
                        progressBar.setProgress(0);
                        Intent timerIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(timerIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it within one 100 ms tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String extraDescription = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(extraDescription);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the old timer stops at its next tick and the onStop that
                // follows finish() does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String extraDescription = ejercicio0Name;
                    ttsManager.initQueue(extraDescription);
                }
                Intent timerIntent = new Intent(Pause_5.this,  MainActivity4.class);
                startActivity(timerIntent);
                overridePendingTransition(0,0);
                // Plain finish() here, unlike the timer's finishAffinity, leaves the rest of the
                // task in place.
                finish();
            }
        });


        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String extraDescription = ejercicioName;
                    ttsManager.initQueue(extraDescription);
                }
                Intent timerIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(timerIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler so the new timer starts from
            // timeRemaining exactly as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is frozen and flagged for resume; one paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than waiting for the next tick, since no further ticks
            // should run while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
		   // Back opens the close dialog instead of leaving, and the countdown pauses while it is
		   // shown.
		   new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // Each call builds a fresh request and starts loading the banner.
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(mAdRequest);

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
        // The banner is forwarded the resume, pause and destroy lifecycle calls, guarded in case
        // it was never found in the layout.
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
     * Builds and shows the close-routine dialog entirely from its constructor; callers only create
     * it with new.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a touch outside dismiss it, which like the close and
            // continue buttons leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is raised before finish() so the onStop that follows does not
                    // flag a resume and the timer stops at its next tick.
                    isCanceled = true;
                    finish();
                    // Returns to the Clase5ActivityNivel_1 screen after this activity has been
                    // asked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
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
