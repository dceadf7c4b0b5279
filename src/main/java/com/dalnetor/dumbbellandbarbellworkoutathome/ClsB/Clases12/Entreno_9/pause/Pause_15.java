/*
 * Runs a fixed 60-second rest screen between two workout exercises. It shows the upcoming
 * exercise's name and animated GIF, counts down on a text label and a flipped progress bar, and at
 * zero plays a whistle and speaks the exercise name (each if its preference allows) before opening
 * MainActivity15. The pause, close, info, share and navigation handlers stop the countdown only by
 * setting isPaused or isCanceled; the running timer checks these on each tick and cancels itself,
 * and the continue handler builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a countdown that was running when the screen left view and resume it on
 * return. The bottom ad banner is shown only when none of three subscription flags in the MyPrfDB
 * preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to the ad request in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file holding the subscription flags; the mode 0 passed with it is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so the banner shows unless a flag was saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }

    public void saveSubscribeItemValueToPref(String name, boolean value) {
        // commit writes synchronously and returns only after the value is stored, unlike apply.
        getPreferenceEditObject().putBoolean(name, value).commit();
    }

    /**
     * Pause length in seconds; the tick handlers divide the remaining milliseconds by duration *
     * 10 to get the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by every handler that interrupts the countdown; each running timer checks it on
     * every tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good; onStop checks it with isPaused to decide
     * whether to schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, so a resumed countdown starts
     * from the last update rather than the exact moment of pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and cleared by onStart when it triggers the
     * resume.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Spoken when the left button goes back; here it comes from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Datos Ejercicio-------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.man_m3_6);

        // Name, description, GIF asset and video id are passed to the detail screen by the info
        // handler; the name is also the text spoken at the end of the pause.
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if it cannot
            // be opened the IOException is swallowed and the view gets no GIF.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Rutina, Info, Repetición, Share---------------------------------------------------------
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its visible pixels in the red colour resource.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isPaused here, before the detail screen covers this one, means onStop
                // does not schedule an automatic resume, so after returning the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Only users with no active subscription flag request an ad.
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed pause length in seconds.
        int durationSeconds = Integer.parseInt("60");
        // parseInt("60") yields 60, so duration is 60 and durationMillis below is 60 000.
        duration = durationSeconds;

        // Get the progress bar and rotate it.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it drains from the opposite end as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // iniciar TTS
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts because onFinish and the button handlers queue
        // speech through it.
        ttsManager.init(this);

        // Create a new countdown timer. The timer ticks every 100ms (1/10 of a second).
        final long durationMillis = durationSeconds * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object shows it; the countdown is paused behind it.
                new DialogInfoClase16(Pause_15.this);
            }
        });

        // With a 100 ms interval the bar moves ten times a second, while the label changes once a
        // second because of integer division: 59 950 ms shows 59.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause works by the timer cancelling itself from inside onTick; this timer is
                // never restarted, and the continue handler makes a new one.
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    // Show an update in the TextView with the remaining time.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Make the progress bar move according to the time.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    // With duration 60 the divisor is 600, so 60 000 ms gives 100, 45 000 ms gives
                    // 75 and 30 000 ms gives 50.
                    progressBar.setProgress(progress);
                    // Updated only on running ticks, so the value survives after the timer cancels
                    // itself for the continue handler to use.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // When the time is up, play a sound.
                if (sharedPref.getBoolean("pito", true)) {
                    // Both the "pito" and "voz" checks default to true, so sound and speech play
                    // unless the user has turned them off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // When the time is up, initQueue a sound TTS.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_15.this.ejercicioName;
                    // Announces the exercise that the next screen starts.
                    ttsManager.initQueue(ejercicioName);
                }
                // Reset the progress bar.
                progressBar.setProgress(0);
                // Go to next activity
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back navigation does not return to this pause.
                Pause_15.this.finishAffinity();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for user input.
        countDownTimer.start();

        //--------------------------------------------------------------------------------------
        // Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's dismiss buttons do not resume the countdown; the user must press
                // continue afterwards.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Because isPaused is set first, the countdown stays paused after the chooser and
                // onStop does not schedule a resume.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announce the resume via TTS.
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before the countdown restarts.
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The timer built below is not stored back into countDownTimer; it is stopped
                // later by its own isPaused and isCanceled check rather than through this field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still computed against the full duration, so the bar resumes at the
                // same fraction, e.g. 30 000 ms left shows 50 again.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            // Show an update in the TextView with the remaining time.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Make the progress bar move according to the time.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            // Same mapping as the first timer: remaining milliseconds divided by
                            // 600 for a 60-second pause.
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When the time is up, initQueue a sound TTS.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_15.this.ejercicioName;
                            // A resumed countdown ends the same way as the first one: whistle,
                            // name, reset bar, then the next exercise.
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Reset the progress bar.
                        progressBar.setProgress(0);
                        // Go to next activity
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Clears the affine activities below as well, matching the first timer's
                        // finish.
                        Pause_15.this.finishAffinity();
                    }
                }.start();

            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag, so the countdown stops at its next tick, within about 100
                // ms.
                isPaused = true;
                // Announce the pause via TTS.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        // Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling an automatic
                // resume before the screen closes.
                isCanceled = true;
                // Announce the previous exercise via TTS.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                // Goes back to the previous exercise screen; unlike the countdown's end this uses
                // finish, so only this activity closes.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }
        });

        // Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Announce the next exercise via TTS.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_15.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // Skips the rest of the pause and opens the same screen the finished countdown
                // would.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_15.this.finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, balancing the stop in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which restarts the countdown from
            // timeRemaining and speaks the resume phrase if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the first timer object; a timer built by the continue handler stops on its
            // next tick through the isPaused flag set just above.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // super.onBackPressed is not called, so back shows the close dialog instead of leaving the
        // screen.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the close-routine dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close button, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Abandons the routine: marks the countdown cancelled, closes this screen and
                    // opens Clase12ActivityEntreno9.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only through the continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Optionally set the Ad Listener:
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
        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner is paused and resumed with the activity and destroyed with it, even when
            // it is hidden for subscribers.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Destroying the AdView in onDestroy releases it along with the activity.
            mBottomBanner.destroy();
        }
    }
}
