/*
 * Runs one timed exercise screen that loops an animated GIF from the app assets, counts down 35
 * seconds on a text label and a progress bar, and then signals the end with a whistle and/or
 * speech before opening P5. The button handlers, the lifecycle callbacks and the timer callbacks
 * all share timeRemaining, isPaused, isCanceled, resumeOnStart and countDownTimer. Pausing only
 * sets a flag, and the next timer tick sees it and cancels itself. Continuing builds a fresh timer
 * from the last stored timeRemaining. The left and right arrows leave for P4 or P5, and a banner
 * ad loads unless the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads the exercise from resource strings and an asset name set in onCreate, so the same layout
 * can serve other exercises with different values.
 */
public class M4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    private AdView mBottomBanner;
    /**
     * Named preferences file that holds the subscription booleans; the voice and whistle toggles
     * live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A missing key reads as false, so an unknown subscription state counts as not subscribed and
     * the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously on the calling thread and returns the write result, which
        // is ignored here.
        editor.putBoolean(key, value).commit();
    }
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses only through the flag, and the running timer cancels itself on its next tick, at
        // most about 100 ms later; nothing here resumes it, so the user must press continue.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        // Name of the following exercise, spoken when the screen moves on to P5.
        ejercicioNext = getResources().getString(R.string.z43);
        final ImageView next = findViewById(R.id.image);
        next.setImageResource(R.drawable.clases_05);
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before playback; on IOException the view stays
        // empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Local copies captured by the info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the exercise under the keys titulo, desc, gif and video.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) toggles, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length in seconds, used as the timer length (times 1000 ms) and as the progress divisor
        // (times 10).
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is requested only when the monthly flag is false; otherwise it is hidden and
        // no ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags and replaces any existing timer, so pressing it twice
                // never leaves two timers ticking.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last value a tick stored, with a 100 ms tick interval.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34 999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: 17 500 ms / 350 = 50, so the bar is half
                            // full.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling keeps timeRemaining at its last stored value, so a pause
                            // loses at most one tick interval.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String Sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Sonido);
                }
            }
        });

        // Pause does not cancel the timer directly; the next onTick sees isPaused and cancels it.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String Sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Sonido);
                }
                isPaused = true;
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops further ticks and stops onStop from scheduling
                // a resume while this screen is being left.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String Sonido = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(Sonido + ejercicioName);
                }

                // The transition animation is suppressed, and finish() removes this screen so
                // going back does not return to it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String Sonido = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(Sonido + ejercicioNext);
                }
                // Same destination and spoken cue as the end of the countdown, but without the
                // whistle.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and leaves it paused after the chooser closes.
                isPaused = true;
                String Enlace="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, Enlace);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation makes the bar drain toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes a 35 000 ms timer.
        long remainingTime = duration;
        countDownTimer = new CountDownTimer(remainingTime * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        // Resumes only when onStop interrupted a running countdown; performClick reuses the
        // continue path, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume, so a countdown the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation. The close icon and the continue button only dismiss
     * it and do not clear isPaused, so the countdown stays paused until the continue control on
     * the screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncTN = dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned so any timer callback still pending does
                    // nothing useful.
                    isCanceled = true;
                    // Finishes this activity and those beneath it with the same affinity, then
                    // opens C5N2E15.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                }
            });
            buttoncTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    /**
     * isPaused means the countdown can be resumed, while isCanceled means the screen is being
     * left; onTick keeps working only when both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Reached from onFinish of either timer, the one built in onCreate or the one built by
     * continue, and always ends by opening P5 and finishing this screen.
     */
    private void onCountdownFinish() {
        // Clears the bar, because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        boolean Psw = sharedPref.getBoolean("pito", true);
        if (Psw) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String Sonido = getResources().getString(R.string.pausa);
            // Appends the next exercise name directly to the spoken prefix with no separator.
            ttsManager.initQueue(Sonido + ejercicioNext);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads it into the banner;
     * both listener callbacks are empty.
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
    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle to the AdView. The null check covers only a banner view
        // missing from the layout, since the field is set in onCreate.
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
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
