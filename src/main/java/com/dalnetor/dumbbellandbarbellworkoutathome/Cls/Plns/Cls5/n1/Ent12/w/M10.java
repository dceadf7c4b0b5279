/*
 * Runs one timed exercise step: it shows the exercise name, an animated GIF from assets and a
 * 40-second countdown whose ticks update a seconds counter and a progress bar. Pausing sets
 * isPaused so that the next tick cancels the running CountDownTimer. Meanwhile timeRemaining keeps
 * the last ticked value, so the resume control can build a fresh timer from it. When the countdown
 * ends, or the user taps an arrow, the activity may speak a cue through TTSManager, then starts
 * P11 or P10 with no transition and finishes itself. Spoken cues and the end whistle follow the
 * "voz" and "pito" default preferences, and a banner ad loads only when none of the three
 * subscription flags in the private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set when the activity leaves this step through an arrow or the exit dialog. Like isPaused,
     * it makes the next tick cancel the timer, and only the resume control clears it.
     */
    private boolean isCanceled;
    /**
     * Default preferences, read for the "voz" spoken-cue and "pito" whistle switches; both count
     * as on when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, also used as the base of the progress divisor, so the bar stays
     * scaled to the full length if this changes.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume control restarts
     * from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it once and leaves a pause
     * made by the user alone.
     */
    private boolean resumeOnStart = false;

    /**
     * Read on every tick; while true, the tick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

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
     * Returns false for a key that was never saved, so an unsaved flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns whether it succeeded; that
     * result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags the timer paused before the info dialog opens, so
                // the countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(M10.this);
            }
        });

        //Ejercicio info
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name read below into the GifImageView; the video value is passed on unchanged
        // to the detail screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes a byte array; if the
            // asset cannot be read, the view stays empty and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //info
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejercicioNum10 = (ImageView) findViewById(R.id.ejer10);
        ejercicioNum10.setImageResource(R.drawable.ic_tool_8); //Tool

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses this step and opens DetailActCls with the title, description, GIF name
                // and video id as extras.
                Intent goToMainActivity = new Intent(M10.this, DetailActCls.class);

                goToMainActivity.putExtra("titulo", title);
                goToMainActivity.putExtra("desc", desc);
                goToMainActivity.putExtra("gif", gifName);
                goToMainActivity.putExtra("video", videoId);

                startActivity(goToMainActivity);
            }
        });
        //Ejercicio info

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio
        duration = Integer.parseInt("40");

        //Banner AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        //Reanudar el contador
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from timeRemaining rather than from the full duration: paused at 23450
                // ms, the new timer runs 23.45 s and the bar resumes at 23450 / 400 = 58.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;

                // The old timer is cancelled first so two timers never tick into the same views,
                // for example when this control is tapped while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, so any change to the display or
                // the progress math must be made in both places.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); //OnFinish is not called
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this code runs only on a click,
                    // after onCreate has finished.
                    ttsManager.initQueue(mText);
                }
            }
        });


        //Pausar el contador
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, at most
                // 100 ms later, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the timer cancel itself on its next tick, so onFinish cannot
                // fire and start P11 on top of this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.pausa);
                    String nextText = ejercicioName;
                    ttsManager.initQueue(mText + nextText);
                }

                //Ir anterior ejercicio
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Ir siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shutdown as the left arrow, but it announces the next exercise and goes to
                // P11.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.pausa);
                    String nextText = ejercicioNext;
                    ttsManager.initQueue(mText + nextText);
                }

                //Ir siguiente ejercicio
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the dialog's continue and close buttons only
                // dismiss it, so the timer stays paused until the resume control is tapped.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text share intent holding the store link and lets the user pick
                // the target app from a chooser.
                StringBuilder builder = new StringBuilder();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareBody = builder.append(appLink).toString();
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Contador
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); //turns the progress bar anticlockwise

        textView = findViewById(R.id.timer);
        // The TTS manager is created before the first timer starts, so onCountdownFinish and the
        // controls always find it non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s times 1000 gives 40000 ms; with a 100 ms interval, the timer ticks about 400 times.
        final long TIME = duration * 1000;

        countDownTimer = new CountDownTimer(TIME, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // For example, at 25300 ms left the text shows 25 through integer division,
                    // and the bar gets 25300 / 400 = 63; the bar value falls from 100 at the start
                    // toward 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //duration  * 10 is because 100 milliseconds passes each time onTick is called
                    //millisUntilFinished is CURRENT TIME left
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); //OnFinish is not called
                }
            }

            @Override
            public void onFinish() {
                // Reached only when the remaining time ran out with neither flag set, since any
                // flagged tick cancels the timer first.
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate. It restarts the animation, and a timer paused by onStop
        // resumes.
        gifImageView.startAnimation();
        // Clicking the resume control reuses its restart logic and voice cue with the time saved
        // before onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a timer the user had already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to zero so it ends empty whatever the last tick drew.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String mText = getResources().getString(R.string.pausa);
            String nextText = ejercicioNext;
            ttsManager.initQueue(mText + nextText);
        }

        // Advances to P11 like the right arrow, with no transition, and finishes so this step is
        // not returned to.
        Intent intent = new Intent(M10.this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                public void onClick(View view) {
                    // isCanceled stops any further ticks, finishAffinity closes this task's
                    // activities, and then C5N1E12 is started afresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays halted.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * This method loads the banner fetches an Add on the banner
     */
    private void setUpBottomBanner() {
        final String deviceId = "YOUR_TEST_DEVICE_ID";
        // The request marks the given id as a test device before the ad loads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();

        final AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        };
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(adListener);
    }

    //onResume
    @Override
    public void onResume() {
        // The banner's lifecycle is forwarded here, including for subscribers whose banner is
        // hidden and never loaded.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //onPause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy releases the AdView's resources once the activity goes away.
            mBottomBanner.destroy();
        }
    }
}
