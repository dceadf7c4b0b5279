/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise title and a looping
 * GIF, counts down with a number and a progress bar, and when time runs out plays a whistle and/or
 * speaks the exercise name, then opens MainActivity9 and clears the task. The pause, info, share
 * and close actions set isPaused, so the next timer tick cancels the countdown. The resume button
 * builds a new timer from timeRemaining, the last value a tick recorded. onStop and onStart use
 * resumeOnStart to stop a running countdown while the screen is hidden and resume it on return.
 * Subscription flags in a private preference file decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read later for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * isPaused makes the running timer cancel itself at its next tick and is cleared only by the
     * resume button; isCanceled marks that the screen is leaving, so ticks stop updating the
     * views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    // AdMob test device ID
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Both helpers open the same file in private mode (0) and look it up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Boolean Shared Preference
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so the banner is set up until a subscription
        // flag is stored as true.
        return pref.getBoolean(key, false);
    }

    // Save Boolean shared Preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and returns only after the value is stored.
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the left button speaks before going back to MainActivity8; here
        // it is read from the same resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m8_9);

        ejercicioName = getResources().getString(R.string.barra_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read from assets into memory and handed to the view; if the asset
        // cannot be read, the exception is dropped and the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo while keeping its shape.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // These local copies are captured by the info listener below and sent to DetailActCls as
        // the titulo, desc, gif and video extras.
        String eTitulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String eVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused while the detail screen is open; because isPaused is
                // already true when onStop runs, returning does not auto-resume, and the user must
                // tap the resume button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", eTitulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", eVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true, and the nested checks only hide it
        // again; when the monthly flag is false, the ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // Hide the ads if the user bye monthly subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                // Hide the ads if the user bye half yearly subscription
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    // Hide the ads if the user bye yearly subscription
                }
            }
        } else {
            setUpBottomBanner();
        }

        // This local shadows the textView field: it holds the pause label, while the field
        // assigned below holds the countdown number.
        TextView textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: 60 seconds gives millisInFuture 60000 and a progress divisor of 600.
        duration=Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it is drawn from the opposite side as progress falls from
        // full to empty.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();

        // The speech engine is initialised before any timer callback or button can queue speech.
        ttsManager.init(Pause_9.this);

        long millisInFuture=(duration*1000);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown before opening the info dialog; nothing here resumes it
                // when the dialog closes.
                new DialogInfoClase9Entreno11(Pause_9.this);
            }
        });

        // Ticks every 100 ms. The timer is never paused directly: each tick checks the flags and
        // cancels its own timer when paused or canceled, and the time left stays in timeRemaining
        // for the resume button.
        countDownTimer = new CountDownTimer(
                millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // The number shown is whole seconds, truncated: 59999 ms shows 59.
                    Pause_9.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time as a percentage of duration, for example
                    // 45000 / 600 = 75, and 59999 / 600 = 99 by integer division.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice both default to on when the settings were never saved; the
                // voice announces the exercise about to start.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from MainActivity9 does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit dialog and pauses the countdown; dismissing the dialog leaves it
                // paused.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String downloadLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, downloadLink);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When voice is on, resuming announces it, including the automatic resume
                // triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one starts from timeRemaining, so two
                // timers never tick at once. Example: paused at 23400 ms, it resumes showing 23
                // with progress 39.
                long remainingMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the tick and finish logic of the first one, so a
                // change to either must be made in both.
                countDownTimer = new CountDownTimer(
                        remainingMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            Pause_9.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next tick, at
                // most 100 ms later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // With both flags set, the next tick cancels the timer instead of updating views
                // after the screen is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity leaves the earlier activities in the task,
                // and the zero transition makes the switch immediate.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // Skips the rest of the countdown and opens MainActivity9 at once, the same screen
                // the timer's end opens.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, including the first start after
        // onCreate, even when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap on the resume button reuses its timer rebuild from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused or canceled one is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown while the dialog
        // is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        /**
         * The constructor builds and shows the dialog, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close and continue
            // buttons do; in each of these cases the countdown stays paused until the resume
            // button is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled so a pending tick stops the timer, then returns to
                    // the Clase10ActivityEntreno22 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Admob banner

    private void setUpBottomBanner() {
        // This is for Admob Ad request for bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request built above registers DEVICE_ID as a test device, and the listener set next
        // takes no action in its callbacks.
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
        // The null checks guard these lifecycle calls; the banner is paused and resumed with the
        // activity even when a subscription hid it.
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
        // Destroy bottom Banner Ad
        if (mBottomBanner != null) {
            // Destroying the banner releases its ad resources together with the activity.
            mBottomBanner.destroy();
        }
    }


}
