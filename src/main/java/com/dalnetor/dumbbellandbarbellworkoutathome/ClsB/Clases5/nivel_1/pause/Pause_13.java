/*
 * Runs a 90-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and description from resources and assets. A helper CountDownTimer ticks every 100
 * ms, writing whole seconds to a text view and a remaining percentage to a progress bar. When it
 * finishes it plays a whistle, speaks the next exercise's name and opens MainActivity13. Pausing
 * works through flags: buttons, dialogs, navigation and onStop set isPaused or isCanceled, the
 * running timer cancels itself at its next tick, and timeRemaining keeps the last ticked value.
 * The continuar button, also triggered from onStart after a stop, replaces the timer with a new
 * one starting from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Passed to each ad request in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds, and also the base of the divisor used for the progress
     * percentage in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Polled by every onTick; once true, the current timer cancels itself at its next tick rather
     * than at the moment the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation and the close dialog; like isPaused it stops the timer, and it also keeps
     * onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; this is the starting length of the
     * timer that continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it; pauses
     * started by the user leave it false.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is announced when going back to MainActivity12; the other strings describe
     * the exercise this pause leads to and are passed to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the file as private to the app; the subscription getter and setter both go
     * through this same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored subscription is treated
     * as unsubscribed and is shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a later read in this activity sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        Resources res = getResources();

        ejercicio0Name = res.getString(R.string.barra_m8_1);
        ejercicioName = res.getString(R.string.barra_m8_15);
        ejercicioDesc = res.getString(R.string.Desc_barra_m8_15);
        ejercicioGif = "barra_m8_15.gif";
        ejercicioVideo = "rQ8Frwc9Yb8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory; if the asset cannot be opened, the
            // IOException is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView dot = findViewById(R.id.ejer13);
        dot.setImageResource(R.drawable.ic_ejercicios);
        dot.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        // Opening the detail screen pauses the countdown first; because isPaused is already true
        // when onStop runs, no resume is scheduled, so the user comes back to a paused timer.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the result: when it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, and when it is false an ad is requested.
        Boolean monthly =  getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);

            Boolean biyearly =  getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);

                Boolean yearly =  getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if(yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 90, which gives a 90 000 ms countdown below.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // timer
        long millisInFuture = duration * 1000;

        // Shows the info dialog and pauses the countdown, which stays paused until continuar is
        // tapped.
        ImageView info1 = (ImageView) findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider cdd = new DialogInfoWeider(Pause_13.this);
            }
        });

        // Ticks every 100 ms over the full 90 000 ms; the timer that continuar builds repeats the
        // same tick and finish logic, so a change to one must be made in both.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause is noticed here rather than where the flag is set, so up to one
                // interval passes before the timer stops, and timeRemaining is not updated on that
                // last tick.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 90 * 10 = 900, so 90 000 ms gives 100, 45 000 ms gives 50 and
                    // 899 ms gives 0. The seconds shown are truncated, so 45 999 ms displays 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The pito and voz preferences both default to true, so without stored settings
                // the screen whistles and speaks the next exercise's name.
                boolean whistle = sharedPref.getBoolean("pito", true);
                if(whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean notifications = sharedPref.getBoolean("voz", true);
                if(notifications) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so pressing back in MainActivity13 does not return here or
                // to the screens before it.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused here and
                // stays paused if the dialog is dismissed.
                DialogCerrarRutina cdd=new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareDir = (ImageView) findViewById(R.id.buttonShare);
        shareDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and sends a fixed plain-text body through the
                // system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume only when voice is on; both flags are cleared before the
                // new timer starts, so its first tick does not cancel it.
                boolean notification = sharedPref.getBoolean("voz", true);
                if(notification) {
                    Resources res = getResources();
                    String msg = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer in case it is still running, for example when
                    // continuar is tapped without a pause, so that the old timer stops updating
                    // the views.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from the full duration, while the progress
                // divisor stays 900, so resuming at 30 000 ms shows 33 instead of restarting at
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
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
                        boolean whistle = sharedPref.getBoolean("pito", true);
                        if(whistle) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag; the running timer stops itself on its next tick, and timeRemaining
        // keeps its last value for continuar.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean notifications = sharedPref.getBoolean("voz", true);
                if(notifications) {
                    Resources res = getResources();
                    String msg = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume for an activity that is finishing.
                isPaused = true;
                isCanceled = true;

                boolean notifications = sharedPref.getBoolean("voz", true);
                if(notifications) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                // Goes back to the previous exercise screen; the plain finish here leaves the rest
                // of the back stack in place, unlike onFinish.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity13, announcing the
                // same name that onFinish would.
                isPaused = true;
                isCanceled = true;

                boolean notifications = sharedPref.getBoolean("voz", true);
                if(notifications) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Confirmation dialog for leaving the routine; creating an instance builds, wires and shows
     * the dialog, and callers do not use the instance afterwards.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, back or a tap outside dismisses it like the stay button
            // does, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonExit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonClose = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonStay = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonExit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the countdown as cancelled so onStop does not schedule a resume, then
                    // leaves for Clase5ActivityNivel_1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
                }
            });

            dialogButtonStay.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here and a countdown paused by onStop resumes. One the user
        // paused stays paused until the user taps "continuar".
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, which resumes from timeRemaining and
            // speaks the resume message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running when the activity stops is paused here and marked for
        // resume; one that is already paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks take no action.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the lifecycle to the banner so a loaded ad resumes, pauses and is released
        // along with the activity.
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
