/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF read from assets
 * and a 40-second countdown with a progress bar, then opens M3 when time runs out. One
 * CountDownTimer at a time drives the display, and the shared flags isPaused and isCanceled let
 * any button or lifecycle callback stop it, because each tick cancels the timer once either flag
 * is set. The continue button resumes by building a fresh timer from timeRemaining, and onStop and
 * onStart reuse that button to pause and resume while the screen is hidden. Spoken cues and a
 * whistle follow the "voz" and "pito" preferences, and a bottom banner ad loads only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner, so requests from the matching device are
     * served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken when stepping back to M2, ejercicioName on finishing or stepping
     * forward, and the other three are handed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the countdown; the running timer sees it on its next tick
     * and cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, by the arrows or the exit dialog, so no tick keeps
     * counting and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so the file belongs to this app only.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which counts as not subscribed and lets the
        // banner load.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        //titulo del ejercicio
        TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; on an
            // IOException the view gets no image and setup goes on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it in the red color resource.
        ejer3.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerciciosRow3 = (ImageView) findViewById(R.id.image);
        ejerciciosRow3.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick.
                // Because isPaused is already true when onStop runs, returning from the detail
                // screen does not auto-resume, and the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //ads view to show banner at bottom of the screen.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden, and the inner
        // checks set GONE again. If it is false the ad loads whatever the biyearly and yearly
        // flags hold.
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

        TextView prepare = findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed exercise length of 40 seconds, so startTime below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(("40"));

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so it shrinks from the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        // Instantiating the textView to show the duration (in sec)
        textView = findViewById(R.id.timer);

        //produce audio tts.
        ttsManager = new TTSManager();
        // Created once and reused by every spoken cue on this screen.
        ttsManager.init(this);

        //Initiating the Countdown timer
        final long startTime = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other pausing buttons, this halts the countdown before the help dialog
                // is built.
                new DialogInfoClases4NoEquip(P3.this);
            }
        });

        // Countdown timer
        countDownTimer = new CountDownTimer(startTime, 100) {

            // Receives the milliseconds left. While running it shows whole seconds and stores
            // timeRemaining; for example 20000 ms shows 20 with progress 50. Once either flag is
            // set, the next tick calls cancel, so the count freezes at the last saved
            // timeRemaining.
            public void onTick(long leftTime) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(leftTime / 1000));
                    // duration * 10 is 400 for 40 seconds, so progress goes from 100 at 40000 ms
                    // down toward 0.
                    int progress = (int) (leftTime / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTime;
                } else {
                    cancel();
                }
            }

            // Runs at zero: a whistle if "pito" is on (default true), ejercicioName spoken if
            // "voz" is on, then the bar is emptied and M3 opens.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with those below it in the same task,
                // while the arrow buttons call only finish.
                finishAffinity();
            }
        }.start();

        // Show the close-routine dialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses; dismissing the dialog leaves the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The user picks the receiving app for the plain-text store address, and the
                // countdown stays paused afterwards.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Function to resume the clock in the exercise when the user presses "Weiter"
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also reached from onStart through performClick, so resuming after the screen was
                // hidden speaks the same phrase when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String speech = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer tick even if a cancel flag was
                // set earlier.
                isCanceled = false;
                // Resumes from the last tick's remaining time, not from the full duration. The
                // old timer is canceled first, so this new timer is the only one counting.
                long timer = timeRemaining;
                // Countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from timeRemaining.
                // After a pause at 12345 ms the display resumes at 12 with progress 12345 / 400 =
                // 30.
                countDownTimer = new CountDownTimer(timer, 100) {

                    public void onTick(long leftTime) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(leftTime / 1000));
                            int progress = (int) (leftTime / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTime;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Function to stop the clock in the exercise when the user presses "Pausa"
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // the last timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String speech = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        // Left Arrow Button pressed
        ImageView leftArrow = findViewById(R.id.left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer at its next tick, as this activity
                // finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish alone leaves the activities below this one in the task.
                finish();
            }
        });

        // Right Arrow Button pressed
        ImageView forwardArrow = findViewById(R.id.right);
        forwardArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same stop as the left arrow, but it steps forward to M3 and speaks
                // ejercicioName, matching onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue path: a new timer from timeRemaining, flags cleared and the GIF
            // started.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume. One the user paused, or
        // one on a screen being left, stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick, so nothing counts while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequestnew = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestnew);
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; the null check only matters if the
            // view was not found in the layout.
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
     * Builds and shows the exit dialog inside its constructor, and the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog, which, like its close and continue buttons,
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled stops any timer still ticking, then this screen finishes
                    // and Cl4Act opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl4Act.class);
                    startActivity(intent);
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; the user must still press continue to restart the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
