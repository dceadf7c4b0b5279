/*
 * Runs a 60-second countdown for a single exercise and then opens the next screen, M3, when it
 * ends. The exercise GIF comes from assets, and the screen shows the seconds left and a progress
 * bar. The info, share, close, back and pause controls set isPaused, which each timer tick checks
 * so the timer cancels itself. continuar builds a new timer from timeRemaining, the value saved on
 * the last tick. isCanceled marks that the screen is being left. The onStop/onStart pair uses
 * resumeOnStart to restart a countdown that was still running when the screen went to the
 * background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the preference file holding the subscription flags. It is separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    //tts
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Added as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Set by every control that interrupts the countdown. The running timer reads it on each tick
     * and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left. Together with isPaused, it stops onStop from
     * arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. It stays 0 until the first tick, so a resume
     * before then builds a timer with 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and read once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private  SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String purchaseItemId) {
        return getPreferenceObject().getBoolean(purchaseItemId, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseItemId,
                                             boolean value) {
        // commit writes the flag synchronously before returning, so a later read sees it.
        getPreferenceEditObject().putBoolean(purchaseItemId, value).commit();
    }

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate. The progress divisor duration * 10 also
     * depends on it.
     */
    private int duration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and start a
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and pauses the countdown before the info dialog opens. Nothing
                // here resumes it; the user must press continuar.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel1Entreno5(P3.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the view stays empty and the screen goes on without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Copies taken at setup, so the detail screen always gets the values this exercise was
        // configured with.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving for DetailActCls triggers onStop, but isPaused is already true, so no
                // automatic resume is arranged. The countdown waits for continuar on return.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent detailActCls = new Intent(P3.this, DetailActCls.class);
                detailActCls.putExtra("titulo", titulo2);
                detailActCls.putExtra("desc", desc2);
                detailActCls.putExtra("gif", gif2);
                detailActCls.putExtra("video", video2);
                startActivity(detailActCls);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden. The nested checks set the
        // same GONE state again. When the monthly flag is false, the ad is loaded.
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

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String mString = "60";

        // Parses "60" into 60 seconds, which becomes 60000 ms below.
        duration = Integer.parseInt(mString);

        progressBar = findViewById(R.id.progressBar);
        // Draws the progress bar rotated by half a turn.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as int before widening to long. This is fine at 60 (60000).
        long durationMillis = duration * 1000; // Convert duration to milliseconds
        long interval = 100; // Interval in milliseconds

        // A 100 ms interval lets the displayed seconds and the bar update smoothly. It also bounds
        // how long a pause takes to stop the timer.
        countDownTimer = new CountDownTimer(durationMillis, interval) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling on the next tick, up to 100 ms after the flag is set.
                // A cancelled timer never reaches onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Calculate the remaining time in seconds
                    long secondsRemaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(secondsRemaining));
                    // Gives 0–100 for this duration. For example, 60000 / 600 = 100 at the start
                    // and 30000 / 600 = 50 at the halfway point.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name each play only when their preference is
                // on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // same task affinity, so Back from M3 does not return into the finished countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and then the countdown is paused. Closing or continuing the
                // dialog only dismisses it, so the timer stays paused until continuar.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before the chooser opens. As with the info screen, no automatic resume
                // follows.
                isPaused=true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the timer restarts, when voice is on. This also
                // plays when onStart triggers this click programmatically.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value. For example, a pause at 42350 ms restarts a
                // 42350 ms timer, but progress is still computed against the full 60 seconds.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any existing timer so only one timer can tick and reach onFinish.
                    // Two live timers would each open M3.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but built over the remaining time
                // instead of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Calculate the remaining time in seconds
                            long secondsRemaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(secondsRemaining));
                            // Using duration rather than remainingTime keeps the bar continuous
                            // across a pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ex = ejercicioName;
                            ttsManager.initQueue(ex);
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

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer stops on its next tick, up to 100 ms
                // later, and timeRemaining keeps the last value written.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick. It also
                // makes the coming onStop skip the resume bookkeeping.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name before moving to M2, when voice is on.
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same cancellation as the left button. This jumps to M3 straight away instead of
                // waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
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
        // Runs on the first start too. At that point resumeOnStart is false, so only the GIF
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so a countdown interrupted by onStop restarts from
            // timeRemaining with the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was running. A countdown the user paused stays paused after
        // returning instead of restarting on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving directly. The countdown is paused
        // while the dialog is up.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks below are empty, so a loaded or closed ad changes nothing on this
        // screen.
        mBottomBanner.loadAd(adRequest);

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
        // Forwards the activity lifecycle to the banner so it resumes and pauses with the screen.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the close-routine dialog. The constructor wires its three buttons
     * and calls show, and no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by Back or an outside touch, which leaves
            // the countdown paused like the close button does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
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

                    // Marks the screen as left before finishing, so onStop does not schedule a
                    // resume.
                    isCanceled = true;

                    finish();
                    // Returns to C4N1E5 through the application context after this screen has been
                    // finished.
                    Intent anterior = new Intent(getApplicationContext(), C4N1E5.class );
                    startActivity(anterior);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused remains true, so the user still has to
                    // press continuar to restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
