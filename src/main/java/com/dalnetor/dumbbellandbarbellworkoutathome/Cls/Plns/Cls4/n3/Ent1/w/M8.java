/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and looping animation,
 * counts down 45 seconds with a number and a progress bar, then opens P9 with an optional whistle
 * and spoken cue. The shared flags isPaused and isCanceled are what stop a timer: each tick checks
 * them and cancels the timer when either is set. timeRemaining keeps the last tick's value, so the
 * continue button can start a fresh timer from there. onStop pauses a running countdown and
 * records that, so onStart resumes it. A bottom ad banner loads unless a stored subscription flag
 * is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the app's own preference file, not the default preferences used for the sound and
     * voice settings, opened in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for a product id, or false when that id was never saved, so a fresh
     * install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);

    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Passed to the ad request builder so this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into a percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; it stays 0
     * until the first such tick, and the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Building the object shows the dialog at once; nothing else keeps the instance. Close and
     * continue only dismiss it, leaving isPaused true, so the countdown stays stopped until the
     * continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog d = new Dialog(context);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as canceled before leaving, so its next tick stops it
                    // instead of later finishing and opening P9.
                    isCanceled = true;
                    // Closes this activity and the ones below it in the task before opening C4N3E1
                    // as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; nothing here resumes it when the
                // dialog closes.
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases4Nivel3Entreno1(M8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        final TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The animation is read from the app's assets by file name and handed to the view as raw
        // bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The exercise is still shown without its animation
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo, desc;
        final String gifName;
        final String videoId;

        titulo = ejercicioName;
        desc = ejercicioDesc;
        gifName = ejercicioGif;
        videoId = ejercicioVideo;

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info1 = findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen gets title, description, animation file name and video id as
                // extras; this screen stays paused underneath.
                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // Get shared preferences and time
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 45 seconds; it is parsed from a string, not read from
        // preferences.
        String timeValue = "45";
        duration = Integer.parseInt(timeValue);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        boolean monthlyBool = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyBool = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyBool = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

        // Any active subscription hides the ads
        if (monthlyBool || biyearlyBool || yearlyBool) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue clears both flags, so a timer stopped by pause, info, share or the
                // close dialog can run again.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming starts a new timer from the value the stopped one left behind. The
                // earlier timer is cancelled first, so only the new one runs.
                long timeRemainingAux = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tick interval is 100 ms; the callbacks repeat the logic of the first timer in
                // onCreate.
                countDownTimer = new CountDownTimer(timeRemainingAux, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 0 gives 0; the bar holds a percentage of the time left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when no preference is stored.
                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if(voiceOn) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if(voiceOn) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
                // The flag is set after the cue is queued; the running timer sees it on its next
                // tick and cancels itself, keeping timeRemaining as it was.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags before leaving makes the old timer cancel itself rather than
                // reach onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nomEjercicio = ejercicioName;
                    // The spoken cue names the current exercise before P8 opens.
                    ttsManager.initQueue(pausa + nomEjercicio);
                }

                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation between exercise screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voiceOn = sharedPref.getBoolean("voz", true);
                if (voiceOn) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The right arrow speaks the next exercise's name, as the timer's finish does,
                    // before opening P9.
                    String nomEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + nomEjercicio);
                }

                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens before the pause; both happen in the same click, so the order
                // has no visible effect.
                new DialogCerrarRutina(M8.this);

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

                // Sharing sends a plain-text link through the system chooser and leaves the
                // exercise paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTS Manager
        ttsManager = new TTSManager();
        // The TTS manager is created here, after the click listeners are set; they use it only on
        // later clicks.
        ttsManager.init(M8.this);

        // 45 seconds becomes 45000 ms for the first timer; later timers start from timeRemaining
        // instead.
        long timeRemainingAux = duration * 1000;

        // Start the countdown
        countDownTimer = new CountDownTimer(timeRemainingAux, 100) {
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
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it restarts from
            // timeRemaining and, if voice is on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; one already paused or canceled is left as it is, so
        // onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves at once: it shows the exit dialog and pauses, and only the exit button
        // in that dialog closes the screen.
        new DialogCerrarRutina(M8.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    // Handle countdown finish
    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave it above 0.
        progressBar.setProgress(0);
        // The whistle and voice settings are read separately and both default to on.
        boolean soundOn = sharedPref.getBoolean("pito", true);
        boolean voiceOn = sharedPref.getBoolean("voz", true);
        if (soundOn) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (voiceOn) {
            String pausa = getResources().getString(R.string.pausa);
            String nomEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + nomEjercicio);
        }
        // Opens P9 without a transition and finishes this screen, so back from P9 does not return
        // here.
        startActivity(new Intent(M8.this, P9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The test-device entry applies only to the device matching DEVICE_ID.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd and both callbacks are empty, so loading has no effect
        // on the rest of the screen.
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
        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // cover the case where onCreate did not assign it.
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
     * Set in onCreate; ejercicioName is spoken by the left arrow, and ejercicioNext is spoken by
     * the right arrow and by onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
}
