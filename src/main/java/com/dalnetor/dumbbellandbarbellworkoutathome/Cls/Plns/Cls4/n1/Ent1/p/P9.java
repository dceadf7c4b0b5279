/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise's name,
 * description and GIF, then starts a 45-second countdown that updates a text timer and a progress
 * bar. When the countdown ends it plays optional whistle and speech cues and moves on to M9. The
 * pause, info, share, detail and close actions each set isPaused; the running timer reads that
 * flag on its next tick and cancels itself, so timeRemaining keeps the point to resume from. The
 * continue button, and onStart after an interrupted onStop, replace the timer with a new one built
 * from timeRemaining, and an ad banner appears unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Spoken when the left button leads back to M8, while ejercicioName is spoken on finish and on
     * the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds. It is the base for both the start time (duration * 1000 ms) and
     * the progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting action. The running timer's onTick checks it and cancels itself
     * instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left, by the left or right button or the exit button of the
     * close dialog. It stops the timer the same way as isPaused, and onStop will not arm
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Last millisecondsUntilFinished seen while running. Continue restarts from this value, so it
     * is only as fresh as the last tick before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the countdown was running, and consumed once by onStart to restart the
     * timer automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 opens the file privately. The application context is used, so the result does not
     * depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //Banner
    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown before the info dialog opens, so the timer halts
        // on its next tick.
        ImageView mButton = (ImageView)findViewById(R.id.buttonInfoClases);
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView ejer = (TextView)findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        // Initializing the GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view as bytes. If the file cannot
        // be opened or read, the exception is swallowed and the view stays without an animation,
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView myImageView = (ImageView)findViewById(R.id.ejer9);
        myImageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces all of its colours with the red colour
        // resource.
        myImageView.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies so the click listener below can capture the values for the detail screen's
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout btnExpand=(LinearLayout) findViewById(R.id.info);
        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Keys titulo, desc, gif and video must match what DetailActCls reads. The
                // countdown stays paused after returning until continue is tapped.
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Ad banner, hidden for any active subscription
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. The ad is then never loaded,
        // and the lifecycle methods still reach a non-null mBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Sound settings come from the default preferences, not PREF_FILE. Both "pito" and "voz"
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 45, so the countdown starts at 45000 ms and ticks every 100 ms.
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = this.duration * 1000;

        // Start-up timer. Each tick shows whole seconds by integer division, so 44999 ms shows 44.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 450. 45000 ms gives 100, 22500 ms gives 50 and
                    // 449 ms gives 0, so progress falls as a percentage of the full 45 seconds.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works through this line: the timer only stops on the first tick
                    // after isPaused or isCanceled is set.
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name are each skipped only when their
                // setting is stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(P9.this, M9.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from M9 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView myImageView2 = (ImageView)findViewById(R.id.buttonClose);
        myImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses. Choosing to continue in that dialog only
                // dismisses it, and the countdown resumes only through the continue button.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button = findViewById(R.id.buttonShare);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser. The countdown stays
                // paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView myImageView3 = (ImageView)findViewById(R.id.continuar);
        myImageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resuming cancels the old timer and starts a new countdown from the last saved
                // remaining time.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer with the remaining time
                long remainingTime = timeRemaining;

                // Cancelling first means at most one timer from this activity is running. Tapping
                // continue while the countdown is running restarts it from the last saved tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer keeps the same tick and finish logic as the first one. Its
                // progress is still measured against the full duration, so resuming at 20000 ms
                // shows about 44.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long remaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remaining / 1000));
                            int i = (int) (remaining / (duration * 10));
                            progressBar.setProgress(i);
                            // Save the remaining time
                            timeRemaining = remaining;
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

                        Intent intent2 = new Intent(P9.this, M9.class);
                        startActivity(intent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView myImageView4 = (ImageView)findViewById(R.id.pausa);
        myImageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Pausing here only sets the flag; the timer stops itself on its next tick, so
                    // timeRemaining may hold a value up to one tick older than the moment of the
                    // tap.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView myImageView5 = (ImageView)findViewById(R.id.left);
        myImageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that any pending tick cancels the timer and onStop leaves
                // resumeOnStart unset after the jump to M8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent3 = new Intent(P9.this, M8.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView myImageView6 = (ImageView)findViewById(R.id.right);
        myImageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent3 = new Intent(P9.this, M9.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish closes only this activity.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the voice cue and the timer restart follow
            // the same path as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is auto-resumed. A screen the user paused or
        // left stays stopped when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It shows the exit dialog and pauses
        // the countdown instead.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton1 = dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton2 = dialog.findViewById(R.id.buttonSalir);
            Button dialogButton3 = dialog.findViewById(R.id.buttonContinuar);

            dialogButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so a pending tick cancels the timer
                    // instead of later running onFinish and starting M9 over C4N1E1.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C4N1E1.class);
                    startActivity(intent);
                }
            });

            // Continue only dismisses the dialog, like the close icon. isPaused stays true until
            // the screen's own continue button is tapped.
            dialogButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Banner
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device. Loading happens before
        // the listener is attached, and both callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    //Banner
    //Lifecycle methods
    //Resume, pause and destroy ad according to Activity lifecycle.
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where findViewById found no banner view in the layout.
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
            // Destroying after super.onDestroy releases the banner once the activity is gone. The
            // countdown timer and the speech manager are not released here.
            mBottomBanner.destroy();
        }
    }
}
