/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the next exercise's
 * title and a looping GIF read from assets. Pause, info, share, close and back set isPaused. The
 * running timer's next tick sees that flag and cancels itself, leaving timeRemaining at the last
 * shown value, and the continue button builds a fresh timer from it. onStop pauses a running
 * countdown and sets resumeOnStart so that onStart can replay the continue click. When the timer
 * finishes, or the left or right arrow is pressed, the screen opens MainActivity3 or
 * MainActivity2, with optional whistle and speech controlled by the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer state lives in fields so that the anonymous listeners, both timers and the lifecycle
 * callbacks all read and write the same flags.
 */
public class Pause_3 extends AppCompatActivity {

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Spoken when the left arrow goes back to the previous exercise; here it is loaded with the
     * same string as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Rest length in seconds. It is used both to build the total milliseconds and as the divisor
     * in the progress calculation, so changing it rescales both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * A tick updates the screen only while both flags are false. isCanceled is set when leaving
     * the screen, isPaused by any interruption.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    /**
     * Last millisecond value accepted by a tick. It stays 0 until the first accepted tick and is
     * the starting length for the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags are kept in this file, separate from the default preferences that hold
     * the "pito" and "voz" toggles.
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

    public boolean getSubscribeItemValueFromPref(String name) {
        // An absent key reads as false, so a subscription never recorded counts as not subscribed.
        return getPreferenceObject().getBoolean(name, false);
    }

    public void saveSubscribeItemValueToPref(String name, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is not used.
        getPreferenceEditObject().putBoolean(name, value).commit();
    }

    /**
     * Builds the whole screen, registers every handler and starts the countdown at once, so the
     * rest period begins as soon as the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // An IOException while reading the asset is caught, so the rest of the screen is still
        // built without the animation.
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies let the anonymous click listener capture the exercise details.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Pausing before opening the detail screen means onStop later finds isPaused already true
        // and does not set resumeOnStart. After returning, the user must press continue to restart
        // the countdown.
        linearLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                gifImageView.stopAnimation();
                                                isPaused = true;
                                                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                                                intent.putExtra("titulo",title);
                                                intent.putExtra("desc",desc);
                                                intent.putExtra("gif",gif);
                                                intent.putExtra("video",video);
                                                Pause_3.this.startActivity(intent);
                                            }
                                        }
        );

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true. Otherwise an ad request is
        // made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (speech) toggles are read from here and default to true
        // when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);

        String time = "60";
        // 60 is parsed as seconds, so durationWorkout below becomes 60 * 1000 = 60000 ms. The
        // product is computed as int and then widened to long.
        duration = Integer.parseInt(time); //Segunds

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        long durationWorkout = duration*1000;

        // Opening the info dialog only pauses the countdown; resuming requires the continue
        // button.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider alert = new DialogInfoWeider(Pause_3.this);
            }
        });

        // The timer ticks every 100 ms. Each tick reads the shared flags rather than being
        // cancelled directly by the handlers.
        countDownTimer = new CountDownTimer(durationWorkout, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Seconds are truncated by integer division: 59950 ms shows "59", and 999 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The division gives 0 to 100 for a 60-second rest: 60000 / (60 * 10) = 100,
                    // 30000 / 600 = 50, 599 / 600 = 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining= millisUntilFinished;
                } else {
                    // Once paused or cancelled, the first tick after the flag change calls
                    // cancel() without touching timeRemaining, so the value from the previous tick
                    // is kept for resuming.
                    cancel();
                }
            }

            // Completion cue: the whistle and then the spoken exercise name, each only if its
            // preference is on. It is followed by the move to the next exercise.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity() also finishes the activities below this one in the task that
                // share its affinity, unlike the arrow buttons, which use finish().
                finishAffinity();
            }
        }.start();

        // The close icon asks for confirmation and pauses the countdown while the dialog is open.
        ImageView top = findViewById(R.id.buttonClose);
        top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown first, since the chooser covers the screen and the user
        // must press continue afterwards.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView imageView0 = findViewById(R.id.continuar);
        imageView0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speech announces resuming, but only when the "voz" preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause, so cancelling it here keeps
                // it from running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, but sized by timeRemaining. duration is still
                // 60, so progress stays relative to the full rest: resuming at 30000 ms shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining= millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the countdown stops at its next tick, within about 100 ms.
        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Setting both flags makes the timer stop at its next tick. finish() then closes only this
        // screen on the way back to MainActivity2.
        ImageView imageView3 = findViewById(R.id.left);
        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips the rest of the rest period and goes straight to MainActivity3 without the
        // whistle.
        ImageView imageView2 = findViewById(R.id.right);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * On the first start resumeOnStart is false, so only the GIF starts; the countdown is already
     * running from onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler gives the same effect as pressing continue: a possible
            // spoken cue, a cleared pause and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    /**
     * Back does not call super. It shows the close confirmation and pauses instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_3.this);
        this.gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it. The countdown then stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonVolver = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled so that any timer still scheduled stops at its next tick,
            // then finishes this screen and opens the class screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase5ActivityNivel_1.class);
                    startActivity(intent);
                }
            });
            // Returning only dismisses the dialog; the countdown remains paused until continue is
            // pressed.
            buttonVolver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the
     * banner. The listener callbacks do nothing.
     */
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

    /**
     * Forwards the activity lifecycle to the AdView so it resumes ad activity. The null check
     * covers the case where the banner view was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the AdView while the activity is not in the foreground pairs with the resume call
     * above.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy() releases the AdView's resources when the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
