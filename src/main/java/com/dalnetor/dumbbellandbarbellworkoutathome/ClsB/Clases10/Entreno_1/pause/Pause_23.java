/*
 * Shows a 60-second rest countdown before a single exercise, with that exercise's title, looping
 * GIF from assets and description, and opens MainActivity23 when the count ends. All timer state
 * lives in isPaused, isCanceled, resumeOnStart and timeRemaining: each control that interrupts or
 * leaves the screen sets isPaused, and each tick of the running timer checks the flags and cancels
 * itself, so a pause takes effect on the next 100 ms tick rather than at once. Continuing, or
 * coming back after onStop, discards the old timer and builds a new one from the last saved
 * timeRemaining. Voice and whistle cues depend on the "voz" and "pito" default preferences, and
 * the ad banner depends on stored subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    private AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back, and read by every tick, which cancels the timer
     * once it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good; unlike isPaused it also stops onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, and 0 until the first tick runs; the continue handler
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a running countdown, so onStart can tell a system
     * interruption from a pause the user chose.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads a subscription flag from the private PREF_FILE store; a key never written reads as
     * false.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * commit writes synchronously, so the value is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //TIMER
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields hold the same string; ejercicio0Name is spoken for the left arrow,
        // ejercicioName when the countdown ends or the right arrow is used.
        ejercicio0Name = getResources().getString(R.string.man_m3_15);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory and handed to the view; if the asset
            // can't be opened the exception is dropped and the screen runs on without animation.
            byte[] bytes = IOUtils.toByteArray(Pause_23.this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer23);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenRutina = (ImageView) findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.clases_b_15);
        // Final copies so the anonymous click listener below can capture them.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels on its next tick, and
        // because it is already paused when onStop runs, onStart won't resume it; the user presses
        // continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intScreen = new Intent(Pause_23.this, DetailActCls.class);
                intScreen.putExtra("titulo",titulo_);
                intScreen.putExtra("desc",desc_);
                intScreen.putExtra("gif",gif_);
                intScreen.putExtra("video",video_);
                startActivity(intScreen);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the biyearly and yearly checks
        // run only inside that branch, and any other case loads an ad.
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
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(getResources().getString(R.string.preparate));
        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; 60 gives mils = 60000 for the timer.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is set up before the timer starts because onFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        Long mils = (long)duration*1000L;
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase15 dM = new DialogInfoClase15(Pause_23.this);
            }
        });
        //TIMER
        countDownTimer = new CountDownTimer(mils,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 45300 ms left shows 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 600, scaling remaining time to 0–100: 60000 ms
                    // gives 100, 30000 ms gives 50, 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every tick so the continue button can restart the count from this
                    // point after the timer has been cancelled.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference was never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the exercise screen starts on a cleared back stack.
                finishAffinity();
            }
        };
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; isPaused stops the countdown on the next tick,
                // and it stays stopped after the dialog is dismissed until continue is pressed.
                DialogCerrarRutina dM = new DialogCerrarRutina(Pause_23.this);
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
                // Sharing a plain-text message through the system chooser also pauses the
                // countdown, which onStart will not resume on return.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice cue is queued before the new timer starts, so it plays whether the
                // click came from the user or from onStart.
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Resume the countdown from where it was paused
                isPaused = false;
                isCanceled = false;
                long reloj = timeRemaining;
                // A fresh timer is built after the paused one is cancelled; it starts from the
                // last saved remaining time, not from the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be made
                // to both.
                countDownTimer = new CountDownTimer(reloj,100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        // Pausing only sets the flag; the running timer stops itself on its next tick and leaves
        // timeRemaining at that tick's value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //TIMER
        countDownTimer.start();
        ImageView imagenLeft = (ImageView) findViewById(R.id.left);
        imagenLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick and onStop doesn't
                // schedule a resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish here, unlike onFinish, leaves the activities below this one in
                // place.
                finish();
            }
        });
        ImageView imagenRight = (ImageView) findViewById(R.id.right);
        imagenRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                String text;
                if (sharedPref.getBoolean("voz", true)) {
                    text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens MainActivity23 at once, announcing the
                // same exercise name the countdown would.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation; a countdown paused by onStop is resumed here, one the user
        // paused is not.
        gifImageView.startAnimation();
        // The flag is cleared first so one stop yields one resume; performClick runs the continue
        // handler, which rebuilds the timer from timeRemaining and speaks its cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is stopped and flagged; one the user paused or canceled
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of leaving the screen.
        DialogCerrarRutina dM = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; the object is not kept
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close and continue buttons, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogCancel = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops onStop from flagging a resume; finish only marks the
                    // activity for finishing, so starting Clase10ActivityEntreno1 afterwards still
                    // works.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // DEVICE_ID is registered as a test device on the request before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards each lifecycle step to the banner so it pauses, resumes and releases its ad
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
