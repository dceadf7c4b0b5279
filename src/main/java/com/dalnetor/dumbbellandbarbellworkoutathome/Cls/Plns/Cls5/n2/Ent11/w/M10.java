/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF,
 * title and a 40-second countdown with a progress bar and spoken or whistle cues. When the
 * countdown ends it opens P11; the arrow buttons jump to P10 or P11 instead. Pause, info, share
 * and close all set isPaused, which makes the running timer cancel itself on its next tick, and
 * the continue button starts a new timer from the saved remaining time. onStop and onStart repeat
 * that pause and resume across the activity leaving and returning to the screen. A bottom banner
 * ad is shown unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Plays the exercise GIF; every pause path stops it and every resume path restarts it.
     */
    private GifImageView gifImageView;
    /**
     * Created near the end of onCreate; button handlers use it, and they can only run after
     * onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also the divisor base for the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Read by each timer tick; once it is true, the tick cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer left running cannot keep updating the display.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, so onStart resumes only a countdown
     * that was interrupted rather than one the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the named file as private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so with no stored flag the user counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the new instance is not kept.
                new DialogInfoClases5Nivel2Entreno11(M10.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";
        ejercicioNext = getResources().getString(R.string.z74);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the exception is swallowed: the GIF area stays empty
            // and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String finalName = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
        ejercicio10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with this exercise's title, description, GIF file name
                // and video value as extras; the timer stays paused on return until continue is
                // pressed.
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", finalName);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden whatever the inner
        // checks find, and when it is false an ad is loaded even if the other flags are set.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes the animation along with the countdown, undoing what the pause paths
                // stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and starts a fresh one from the saved
                // remaining time.
                long totalMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer mirrors the one built in onCreate: same 100 ms interval,
                // same tick logic and the same finish handler.
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration times 10, so a 40-second duration gives a
                            // divisor of 400; 20000 ms left shows 50.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause leaves this timer cancelled, and the next continue builds a
                            // new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so voice cues play unless turned off.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }

                // Set after the cue is queued; the timer notices it on its next tick and cancels
                // itself there.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so any tick that is still pending cancels the
                // old timer instead of writing to this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String speak = ejercicioName;
                    // Announces the current exercise's name before moving to the previous screen.
                    ttsManager.initQueue(pausa + speak);
                }

                Intent i = new Intent(M10.this, P10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish keeps the sequence from stacking screens; the zero transition makes the
                // switch appear instant.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String speak = ejercicioNext;
                    // Announces the next exercise, the same cue onCountdownFinish gives, before
                    // going forward.
                    ttsManager.initQueue(pausa + speak);
                }

                Intent i = new Intent(M10.this, P11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation; the countdown stays paused unless continue is
                // pressed afterwards.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Pauses the exercise while the system chooser is shown; nothing here resumes it
                // on return.
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // init receives this activity as context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalMillis = duration * 1000;
        // Started last because onTick writes to textView and progressBar, which are assigned just
        // above.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    // Recorded every tick so a later pause can resume from the latest value.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Shared with the continue button's timer, so both end the same way.
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Runs after onCreate too, where resumeOnStart is still false, so a first start only
        // resumes the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the restart logic lives in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation like the close button.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Created only for its constructor's side effect of building and showing the exit dialog; the
     * class keeps no fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown stays
                    // stopped until continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marked as cancelled before finishing so no pending tick acts on this screen.
                    isCanceled = true;
                    // Closes every activity in this task, then starts C5N2E11 with the application
                    // context.
                    finishAffinity();
                    Intent i = new Intent(
                            getApplicationContext(),
                            C5N2E11.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }

    }

    /**
     * Ends the exercise: clears the bar, plays the whistle if "pito" is on (default true), speaks
     * the next exercise if voice is on, then replaces this screen with P11.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String pausa = getResources().getString(R.string.pausa);
            String speak = ejercicioNext;
            ttsManager.initQueue(pausa + speak);
        }

        Intent i = new Intent(M10.this, P11.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so nothing responds to load or close events.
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
        // Forwards the activity's resume, pause and destroy to the banner view.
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
