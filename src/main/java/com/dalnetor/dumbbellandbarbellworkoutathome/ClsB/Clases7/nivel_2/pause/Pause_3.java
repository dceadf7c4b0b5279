/*
 * Runs a 70-second rest countdown before the next exercise of a superset, showing that exercise's
 * title, GIF and info. When the countdown ends it plays a whistle and speaks the exercise name if
 * those settings are on, then opens MainActivity3 and closes the task's activities. Every button
 * talks to the running timer only through the isPaused and isCanceled flags, which each tick
 * checks before cancelling itself. Play builds a fresh timer from timeRemaining. onStop pauses a
 * running timer and sets resumeOnStart, so onStart can resume it by clicking the play view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Set by pause, info, share, close, back, prev, next and onStop, and cleared only by play, so
     * the countdown never restarts without play being clicked.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not arm resumeOnStart for an activity
     * that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran, and play uses it as the new timer's
     * length. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop and consumed by onStart, so a countdown interrupted by leaving the app
     * restarts on return but one paused by the user does not.
     */
    private boolean resumeOnStart = false;
    String ejercicioVideo;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and this file is separate from the default preferences that
     * hold "pito" and "voz".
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

    /**
     * commit writes synchronously and returns a success flag, which is discarded here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken by the prev button, while ejercicioName is shown as the title,
        // spoken on finish and next, and passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_2);
        ejercicioGif = "man_m6_2.gif";
        ejercicioVideo = "upB97ldQdbM";

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        String gifAssetName = ejercicioGif;

        // The GIF is read whole from assets into memory. If the asset is missing, the IOException
        // is ignored and the view stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gifAssetName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colors with colorRojo.
        ejercicio3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        final String titleText = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Opening details sets isPaused, so the timer cancels at its next tick. On return the
        // countdown stays paused, because onStop saw isPaused already set and did not arm
        // resumeOnStart.
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false, setUpBottomBanner runs whatever the
        // other two flags hold, and the nested checks set the same GONE again.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // The default preferences supply "pito" (whistle) and "voz" (voice), and both are treated
        // as on when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_3.this);
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // 70 s becomes 70,000 ms, ticked every 100 ms, so the text and bar update ten times a
        // second.
        long durationTotal = duration * 1000;
        long interval = 100;

        // Like the other info button, this one pauses the countdown before showing the superset
        // dialog.
        ImageView buttonInfo2 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_3.this);
            }
        });

        // Pausing or leaving stops this timer from inside onTick through the flags, so it ends
        // within one 100 ms interval after a flag is set.
        countDownTimer = new CountDownTimer(durationTotal, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer stops here without updating the text, bar or
                // timeRemaining, so the values from the last running tick are kept.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69,999 ms shows "69", and the last second
                    // before finishing shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = ms / (70 * 10) = ms / 700. For example, 70,000 gives 100, 35,000
                    // gives 50 and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sayEntering = ejercicioName;
                    ttsManager.initQueue(sayEntering);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, while prev
                // and next only finish this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's keep and X buttons only dismiss it, so after closing the dialog the
                // countdown stays paused until play is clicked.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other interruptions, and returning from
                // the chooser does not resume it.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken "continue" cue also plays when onStart resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String sayStrg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayStrg);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps a single timer updating the view and
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer runs for the saved remainder. For example, pausing at 42,300 ms
                // restarts at 42,300 and shows "42" with progress 60. The progress formula still
                // divides by the full 70 s duration, so the bar resumes at the same level.
                countDownTimer = new CountDownTimer(remainingTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sayStrg1 = ejercicioName;
                            ttsManager.initQueue(sayStrg1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag, and the timer cancels itself on its next tick within
                // 100 ms, leaving timeRemaining at the last running tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayStrg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sayStrg);
                }
            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from arming resumeOnStart
                // while this screen is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayPrev = ejercicio0Name;
                    ttsManager.initQueue(sayPrev);
                }

                // Back goes to MainActivity2 and only this activity is finished, unlike the
                // finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next skips the rest of the countdown and opens MainActivity3 right away, without
                // the whistle that plays when the timer ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayNext = ejercicioName;
                    ttsManager.initQueue(sayNext);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play view's click handler, so the flags are cleared, a
            // timer is built from timeRemaining and the voice cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running timer is paused and remembered here. One already paused by the user or
        // cancelled by navigation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses the countdown and asks through the dialog,
        // whose exit button does the leaving.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once, so callers only create an instance and
     * never keep it.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, tapping outside dismisses the dialog like the keep button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeBtn = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonWeiter = dialog.findViewById(R.id.buttonContinuar);

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the coming onStop does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    // The exit goes to Clase7ActivityNivel_2, started from the application context
                    // after this activity is marked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });

            buttonWeiter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the banner only for non-subscribers. The request includes the DEVICE_ID constant as a
     * test device, and both listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle calls forward pause, resume and destroy to the AdView even when the
        // banner was hidden and never loaded.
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
