/*
 * Runs one timed exercise step of a workout. It shows the exercise title and animated GIF, then
 * counts down 50 seconds on a text view and a reversed progress bar before opening P5; the
 * previous and next buttons jump to P4 or P5 directly. Handlers pause by setting the isPaused and
 * isCanceled flags, which the running timer checks on every tick and obeys by cancelling itself.
 * Resuming builds a new timer from the last recorded timeRemaining. Spoken cues go through
 * TTSManager and a whistle through SoundPool, each gated by a setting in the default preferences,
 * while a separate preference file holds subscription flags that decide whether a bottom ad banner
 * is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.C8ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.DialogInfoClases8Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    
    /**
     * Name of the private preference file that stores subscription flags; it is separate from the
     * default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been written, so an unknown subscription counts as not
     * subscribed and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String pref_sub) {
        return getPreferenceObject().getBoolean(pref_sub, false);
    }
    /**
     * commit() writes synchronously before returning; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String pref_sub, boolean value) {
        getPreferenceEditObject().putBoolean(pref_sub, value).commit();
    }

    //Anuncios
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    /**
     * Length of the countdown in seconds; every progress and millisecond calculation below scales
     * from it.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Each timer tick reads these two flags and cancels the timer if either is set, so any handler
     * stops the countdown just by setting a flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it; a countdown
     * the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the countdown is cancelled on its next tick and
                // stays stopped until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8Nivel3(M4.this);
            }
        });

        ImageView image = findViewById(R.id.image);
        TextView titulo = findViewById(R.id.titulo);

        // Name and next-exercise name come from string resources, so the shown and spoken texts
        // follow the device language; the GIF name points into the assets folder and is also
        // passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        image.setImageResource(R.drawable.clases_07);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because the GIF view takes a byte array; if opening
        // fails, the exception is swallowed and the screen runs on without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;
        int ejer4 = R.drawable.ic_tool_8;
        ImageView drawable4 = findViewById(R.id.ejer4);
        drawable4.setImageResource(ejer4);
        LinearLayout layout4 = findViewById(R.id.info);
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; since isPaused is already set
                // when onStop runs, resumeOnStart stays false and the user must press play to
                // continue.
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed value is 50, giving a 50 000 ms countdown.
        duration = Integer.parseInt("50");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: if it is true the banner is hidden and no ad
        // is requested, and the nested checks just set the same visibility again; otherwise an ad
        // is loaded.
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

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time; for example, 23 400 ms left after
                // a pause shows 23 and a progress of 46. If no tick has recorded a value yet,
                // timeRemaining is still 0 and this timer finishes at once, going straight to P5.
                long tiempo = timeRemaining;
                // Cancelling any earlier timer first keeps two timers from both updating the views
                // and both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down, so 49 999 ms
                            // displays 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 = 500, so 50 000 ms maps to 100 and the bar
                            // falls toward 0 as time runs out.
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

                // The voice setting defaults to true when the key is missing, so cues are spoken
                // unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the play button, pause does not touch the timer object; the next tick
                // sees isPaused and cancels it, keeping timeRemaining from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });

        ImageView buttonPrev = findViewById(R.id.left);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused makes onStop skip the resume bookkeeping
                // while this screen is being replaced.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition, and
                // finish() keeps this screen off the back stack.
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tts);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                M4.this.overridePendingTransition(0, 0);
                M4.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused behind it
                // and is not restarted when the dialog is dismissed.
                new DialogCerrarRutina(M4.this);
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
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up here, before any button can be tapped, so the click handlers
        // can use it.
        ttsManager.init(M4.this);

        // 50 seconds times 1000 gives the 50 000 ms run, with a tick every 100 ms.
        long tiempo = duration * 1000;
        countDownTimer = new CountDownTimer(tiempo, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }else {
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
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on the play button reuses its resume logic, restarting the timer
            // from timeRemaining and repeating the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and flagged for resuming; a paused or cancelled
        // one is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a borderless dialog with a transparent background as soon as it is
     * constructed; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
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
                    // Marks the countdown cancelled so any pending tick stops it, clears this
                    // task's activities with finishAffinity and opens C8ActN3.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C8ActN3.class);
                    startActivity(intent);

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


    /**
     * Back does not leave the screen directly; it pauses the countdown and asks through the close
     * dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish; resets the bar, plays the optional whistle and voice
     * cue, then replaces this screen with P5 the same way the next button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle setting, like voice, defaults to on when the key is missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String intervalo1 = getResources().getString(R.string.pausa);
            String tiempoIns1 = ejercicioNext;
            ttsManager.initQueue(intervalo1+tiempoIns1);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        M4.this.overridePendingTransition(0, 0);
        M4.this.finish();
    }

    //Anuncios
    private void setUpBottomBanner() {
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {

            }
        };
        // The request registers the id in DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(adListener);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is null only if the layout lookup found no view; the guard skips the ad
        // lifecycle calls in that case.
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
