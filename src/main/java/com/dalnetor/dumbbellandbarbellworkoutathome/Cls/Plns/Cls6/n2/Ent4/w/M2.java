/*
 * A single timed exercise screen that loads a looping GIF from the app's assets, counts down 20
 * seconds in 100 ms ticks, and shows the seconds left and a shrinking progress bar. When the
 * countdown ends, it plays a whistle, speaks the next exercise's name and moves to P3. The flags
 * isPaused and isCanceled are shared by every button, the lifecycle callbacks and both timers:
 * handlers only set them, and the running timer cancels itself on its next tick. timeRemaining
 * keeps the last unpaused tick so the continue button, or onStart after onStop, can rebuild a
 * timer from that point.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * Sent with every banner ad request as a registered test device; it is not used anywhere else.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds one boolean per subscription id; it is
     * separate from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    String ejercicioNext;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Set by every control that leaves or interrupts the exercise; only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick that arrives during navigation cancels instead
     * of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so onStart resumes it, while a timer
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call returns a fresh editor, so every save stands alone and is written by its own
        // commit.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscription_id) {
        SharedPreferences pref = getPreferenceObject();
        // An id that was never saved reads as false, which counts as not subscribed and shows the
        // banner.
        return pref.getBoolean(subscription_id, false);
    }

    public void saveSubscribeItemValueToPref(String subscription_id, boolean value) {
        // commit writes to disk synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(subscription_id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's behaviour is defined elsewhere; here the countdown is only paused,
                // and it stays paused until continue is pressed.
                new DialogInfoClases6Nivel2Entreno4(M2.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into memory because GifImageView takes raw bytes rather than
            // a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the exercise simply shows no animation
        }

        // Snapshots of the exercise fields that the detail click handler below captures.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer2)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutIcono = (LinearLayout) findViewById(R.id.info);
        layoutIcono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise data to the detail screen under the keys titulo, desc, gif
                // and video, after pausing the countdown.
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, which gives a 20000 ms countdown.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, after pausing at 12350 ms the new timer runs for 12350 ms.
                long startMillis = timeRemaining;

                // Each resume builds a new timer from timeRemaining, because a cancelled one cannot
                // be restarted; the old one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage of time left: millis / (duration * 10)
                            // equals millis * 100 / (duration * 1000). For example, 15000 / 200
                            // gives 75.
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

                // The voice setting lives in the default preferences and is treated as on when it
                // was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause phrase is queued before the flag is set, but the timer only stops at
                // its next tick, so one more tick can land after the spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The announcement reuses the pausa string plus the current exercise's name,
                    // because this button goes back to P2.
                    String textToSpeech = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Zero animations make the switch to the other exercise appear instant; finish
                // removes this screen so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Like the left button, but it announces the next exercise and goes forward to
                    // P3, the same target that onCountdownFinish uses.
                    String textToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown; choosing continue in that
                // dialog does not restart it.
                new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so as the progress value falls the bar shrinks
        // from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // This is created before the first tick and before any button can be pressed, so the click
        // handlers can use it directly.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown always uses the full duration; later ones start from timeRemaining.
        long startMillis = duration * 1000;

        // Pause and navigation only set isPaused or isCanceled, and the next tick (at most 100 ms
        // later) sees the flag and cancels the timer, which also keeps onFinish from firing.
        countDownTimer = new CountDownTimer(startMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        // Also runs on first launch, where the animation was already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it rebuilds the timer from
            // timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is stopped here and marked for resuming; a user pause
        // or a navigation already stopped it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels the timer directly instead of waiting for the next tick, because no
            // further tick should update hidden views.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the same exit confirmation as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is zeroed explicitly, because the last tick can report a value above zero.
        progressBar.setProgress(0);

        // The whistle setting is read from the default preferences, where a missing value counts
        // as enabled.
        boolean whistleOn = sharedPref.getBoolean("pito", true);
        if (whistleOn) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voiceOn = sharedPref.getBoolean("voz", true);
        if (voiceOn) {
            String textToSpeech = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeech);
        }

        // Finishing the countdown leads to the same screen as the right arrow, but here isCanceled
        // is not set first.
        Intent intent = new Intent(this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Loaded only for users without a subscription; the listener callbacks are left empty, so
        // load and close events have no effect.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner field is assigned in onCreate, so the check only matters when findViewById
        // found no view.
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
     * A modal confirmation shown by both the close button and Back; it is built and shown within
     * its constructor, so the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog, with the same effect as the
            // close icon or the continue button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set first, so any tick still pending from this screen cancels
                    // instead of updating views.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task, and then
                    // the plan screen Clase6Nivel2Entreno4 is started fresh.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user still has to press continue to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
