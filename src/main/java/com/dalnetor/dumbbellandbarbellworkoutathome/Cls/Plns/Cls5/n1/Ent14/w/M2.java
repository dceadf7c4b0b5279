/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a looping GIF read from
 * assets and a 35-second countdown shown in a text view and a progress bar. Pause, navigation,
 * dialogs and onStop all stop the countdown the same way: they set isPaused or isCanceled, and the
 * running CountDownTimer cancels itself on its next 100 ms tick. timeRemaining keeps where the
 * countdown stopped, so the play button can start a fresh timer from that point. When the
 * countdown ends, or the user steps forward or back, a voice cue plays if enabled, P3 or P2 opens
 * and this activity finishes; a bottom ad banner loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) toggles;
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Step length in seconds; set to 35 in onCreate and used both for the initial timer length and
     * as the progress divisor.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Flag variables
    private boolean isPaused = false;
    /**
     * Set by previous/next and by the exit button in the close dialog; unlike isPaused, only the
     * play button clears it again.
     */
    private boolean isCanceled = false;

    // Save the remaining time when the timer is paused
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it exactly once.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode, so only this app reads the "MyPrfDB" file where the subscription
     * flags are stored.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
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
                // Opening the info dialog freezes the GIF and sets isPaused, so the countdown
                // cancels itself on its next tick; pressing play resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno14 dialogInfoClases = new DialogInfoClases5Nivel1Entreno14(M2.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);

        ImageView back_image = findViewById(R.id.image);
        back_image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        String mFile1 = ejercicioGif;
        InputStream inputStream = null;
        // The whole GIF asset is read into memory because GifImageView takes a byte array; if the
        // asset cannot be opened the view stays empty and the step still runs.
        try {
            AssetManager am = getAssets();
            inputStream = am.open(mFile1);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView musculo = findViewById(R.id.ejer2);
        musculo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout inf = findViewById(R.id.info);
        inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise through the extras "titulo", "desc",
                // "gif" and "video"; the countdown is paused first, so it does not run while that
                // screen is open.
                Intent dia = new Intent(M2.this, DetailActCls.class);
                dia.putExtra("titulo", title);
                dia.putExtra("desc", desc);
                dia.putExtra("gif", gifName);
                dia.putExtra("video", videoId);

                startActivity(dia);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        // banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly subscription flag is stored as true; otherwise an
        // ad is requested and shown.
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

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so two timers never tick at once and push different
                // values into timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time rather than the full duration; for
                // example, a pause at 20400 ms left restarts a 20400 ms countdown that shows "20".
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 turns milliseconds into a 0–100 percentage of the full
                            // step: with 35 s, 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextToSpeak);
                }
            }
        });


        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only the flag; the timer stops at its next tick, at most 100 ms
                // later, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextToSpeak);
                }
                // Set the pause flag to true
                isPaused = true;
            }
        });


        ImageView ejercicioAnterior = findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the flags to stop the countdown timer and TTS
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(TextToSpeak);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Zero animations make the jump between exercise screens look like one continuous
                // screen; finish removes this step from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView ejercicioSiguiente = findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the flags to stop the countdown timer and TTS
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue announces the exercise that follows, whose name was read into
                    // ejercicioNext in onCreate.
                    String TextToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(TextToSpeak);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; pausing here stops the countdown
                // while the user decides.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView openShare = findViewById(R.id.buttonShare);
        openShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the step, then sends a plain-text link through the system
                // chooser.
                Intent dialogShareIntent = new Intent(Intent.ACTION_SEND);
                dialogShareIntent.setType("text/plain");

                // Set the share content
                String shareContent = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                dialogShareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

                // Start the intent to open the "Share with" screen
                startActivity(Intent.createChooser(dialogShareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // TTSManager is created here, after the click listeners are set but before any of them can
        // run, since each handler speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(M2.this);

        long durationInMilliSeconds = duration * 1000;
        // The initial timer starts only after progressBar and textView are looked up, because
        // onTick writes to both; at 100 ms steps the seconds text uses integer division, so 34999
        // ms shows "34".
        countDownTimer = new CountDownTimer(durationInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the play button's click reuses its logic: it clears both flags, speaks the
            // resume cue and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; a step paused by the
        // user stays paused when the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the step; it asks through the close dialog
        // instead and pauses the countdown meanwhile.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer ran out; it always moves forward to P3, the same
     * target as the next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            final Context context = getApplicationContext();
            // The whistle uses the application context, not the activity that finishes a few lines
            // below.
            SoundPool.playWhistle(context);
        }
        if (sharedPref.getBoolean("voz", true)) {
            String TextToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(TextToSpeak);
        }
        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation in its constructor; callers only need to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog onlyDialog = new Dialog(context);
            onlyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the continue
            // button; none of these resume the countdown, which waits for play.
            onlyDialog.setCancelable(true);
            onlyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            onlyDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = onlyDialog.findViewById(R.id.buttonCerrar);
            Button salir = onlyDialog.findViewById(R.id.buttonSalir);
            Button continuar = onlyDialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlyDialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;

                    // finishAffinity closes every activity in this task before C5N1E14 opens, so
                    // Back from there does not return to the workout steps.
                    finishAffinity();
                    Intent Intent = new Intent(getApplicationContext(), C5N1E14.class);
                    startActivity(Intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlyDialog.dismiss();
                }
            });

            onlyDialog.show();
        }
    }

    // ------------------------------------------------ ADS

    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so a load or close event changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guard against a layout without the banner view; the AdView is told about each activity
        // lifecycle change so it can pause, resume and release its resources.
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
