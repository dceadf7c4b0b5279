/*
 * Runs a timed preparation countdown for one exercise in a workout sequence, then hands off to the
 * next screen. It shows the exercise title and a looping GIF loaded from assets, counts 10 seconds
 * down on a progress bar and a seconds label, and at zero plays a whistle and speaks the exercise
 * name (each per preference) before opening M5. The timer callbacks and every button share the
 * isPaused and isCanceled flags. Pause, info, share and close set isPaused so the next tick
 * cancels the timer, and continue rebuilds the timer from timeRemaining. onStop and onStart pause
 * and resume automatically through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Exercise texts set once in onCreate: ejercicio0Name is spoken when stepping back,
     * ejercicioName is the title and is spoken when moving forward, and the GIF name and video id
     * are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;


    private SharedPreferences sharedPref;
    /**
     * Read by every timer tick: once either flag is true the running timer cancels itself on its
     * next tick. isCanceled also stops onStop from arming an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Last remaining time in milliseconds seen by a running tick, so it freezes at the moment of
     * pausing and becomes the length of the timer that continue creates. It stays 0 until the
     * first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only countdowns
     * the user did not pause.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private file, separate from the default preferences
     * that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so the ad banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog only pauses: the dialog is built and shown by its constructor,
        // and the countdown stays paused until continue is pressed.
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // The GIF bytes are read from the app's assets. If the read fails, the exception is
        // swallowed and the view gets no image, but the countdown still runs.
        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView im2 = findViewById(R.id.ejer5);
        im2.setImageResource(R.drawable.ic_ejercicios);
        im2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView im1 = (ImageView) findViewById(R.id.image);
        im1.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture the values.
        final String h = ejercicioName;
        final String l = ejercicioDesc;
        final String g = ejercicioGif;
        final String j = ejercicioVideo;
        LinearLayout im22 = (LinearLayout) findViewById(R.id.info);
        im22.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before leaving, so onStop will not arm an automatic resume. When the user
                // returns, the countdown stays paused until continue is pressed.
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", h);
                intent.putExtra("desc", l);
                intent.putExtra("gif", g);
                intent.putExtra("video", j);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, and the nested checks only hide
        // it again. If the monthly flag is not set, ads are loaded whatever the other two flags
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

        TextView textViewTitulo2 = findViewById(R.id.textPausa);
        textViewTitulo2.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds, so the timer below runs for 10 * 1000 = 10,000 ms and
        // ticks every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the bar visibly drains from the opposite
        // side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // Starts as soon as the screen is created, with no tap needed.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly. Instead, the first tick after a flag
                // is set cancels it, and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9,950 ms shows as 9 and the final second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Example: with duration 10 the divisor is 100, so 7,350 ms left gives
                    // progress 73 out of 100.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // At zero, sounds are played according to the preferences, then the next exercise
                // screen opens.
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task, unlike the left and right arrows, which only finish this one.
                finishAffinity();
            }
        };
        countDownTimer.start();


        // The close button shows the exit dialog and pauses. Dismissing the dialog does not clear
        // isPaused, so continue is still needed.
        ImageView pos = (ImageView) findViewById(R.id.buttonClose);
        pos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina p = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses, then opens the system chooser to share a plain-text message.
        ImageView im5 = (ImageView) findViewById(R.id.buttonShare);
        im5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Resumes the countdown by replacing the timer with a new one that runs only for the
        // remaining time. The same handler is triggered by onStart after an automatic pause.
        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick had run yet, timeRemaining is still 0 and the new timer starts with
                // no time left.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer is cancelled first so that two timers never tick and finish at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor still uses the full duration, not the resumed length, so
                            // the bar continues from where it stopped. For example, resuming with
                            // 4,200 ms left shows 42.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: whistle and speech per preference, then
                    // M5 with affinity cleared.
                    public void onFinish() {
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if (whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausing sets only isPaused. The timer stops on its next tick and the GIF freezes
        // immediately.
        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both flags are set so the running timer cancels on its next tick and onStop does not
        // schedule a resume. It then steps back to M4, speaking ejercicio0Name.
        ImageView im = (ImageView) findViewById(R.id.left);
        im.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M5 the same way the countdown does at zero, but with finish instead of
        // finishAffinity.
        ImageView im3 = (ImageView) findViewById(R.id.right);
        im3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean speech = sharedPref.getBoolean("voz", true);
                if (speech) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * The exit confirmation dialog is built and shown entirely by its constructor, so callers only
     * instantiate it. It reads and writes the outer activity's flags.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons. Whichever way it is dismissed, the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting sets isCanceled so onStop leaves the timer alone, then returns to C5N3E10.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));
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

    /**
     * The GIF is restarted on every start, including the first one after onCreate. A countdown
     * that onStop interrupted is resumed by simulating a tap on continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before clicking so that a later stop and start cannot resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here. An explicit pause or cancel
        // is left as the user chose, so it is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never leaves directly. It opens the exit dialog and pauses
     * the countdown, like the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina p = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds an ad request marked for the DEVICE_ID test device and loads it into the banner. The
     * listener attached afterwards has empty callbacks.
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
     * The banner's lifecycle follows the activity's: it resumes, pauses and is destroyed with it.
     * The null checks cover a banner that was never found in the layout.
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
}
