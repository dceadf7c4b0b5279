/*
 * Runs a 60-second rest countdown between two exercise screens of a workout. While it runs, it
 * shows the upcoming exercise's title, animated GIF and image, plus a progress bar and a seconds
 * counter. A CountDownTimer drives the screen, and its onTick reads the shared isPaused and
 * isCanceled flags, which the buttons, the back key, the exit dialog and onStop set. When either
 * flag is true, the timer cancels itself, and timeRemaining keeps the last tick so the continue
 * button, or onStart after an interrupted stop, can rebuild the timer from there. When time runs
 * out, or the user skips, control moves to the MainActivity4 or MainActivity5 screen, optionally
 * announced by whistle and text-to-speech. A bottom ad banner is shown unless a stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Exercise texts loaded in onCreate: ejercicio0Name is spoken when going back and
     * ejercicioName when moving forward or finishing, and here both read the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager;
    private int duration = 0;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Shared stop flags: isPaused freezes the countdown until the continue button rebuilds it, and
     * isCanceled marks that the screen is being left; any tick that sees either one true cancels
     * the timer.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button starts a new timer from this
     * value, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically but
     * leaves a pause chosen by the user in place.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * PREF_FILE names the preferences file holding the subscription flags; DEVICE_ID is passed to
     * the ad request as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID", PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item was never stored, so a user with no saved subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String strItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strItemName, false);
    }

    public void saveSubscribeItemValueToPref(String strItemName, boolean bValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is stored before the method returns.
        edit.putBoolean(strItemName, bValue).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_15);
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView takes a byte array; if the
        // asset cannot be opened or read, the view is left empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifInputStream = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifInputStream);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        // Opening the detail screen pauses the countdown first; it stays paused on return until
        // continue is pressed, because onStop only sets resumeOnStart when isPaused was still
        // false.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);

                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks set the same visibility again), otherwise an ad is requested whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it gives both the timer length (60 * 1000 = 60000 ms) and the
        // divisor for the progress value.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains from the opposite side as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_5.this);
            }
        });

        // The first countdown starts as soon as onCreate runs, ticking every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While running, the label shows whole seconds left (59999 ms shows 59) and the
                // bar gets millisUntilFinished / (duration * 10), so 60000 / 600 = 100 at the
                // start and 30000 / 600 = 50 halfway.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentageCompleted = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentageCompleted);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    // A pause or cancel takes effect here, on the next tick, not in the button
                    // handler; timeRemaining is not updated, so it keeps the value from before the
                    // stop.
                    cancel();
                }
            }


            @Override
            public void onFinish() {
                // Both preferences default to true, so whistle and voice play until they are
                // switched off in the default preferences.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                progressBar.setProgress(0);
                Intent register = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(register);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the next exercise screen starts without this rest screen or earlier
                // ones behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows the exit dialog and pauses; dismissing the dialog does not resume,
                // so the user must press continue.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, like the info actions, before opening the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume path, also reached from onStart: both flags are cleared before the new
                // timer is built, otherwise its first tick would see them and cancel it straight
                // away.
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long newMillisInFuture = timeRemaining; // Utilizar el tiempo restante actualizado

                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never update the same label and bar
                    // or both fire onFinish.
                    countDownTimer.cancel();
                }
                // The replacement repeats the original onTick and onFinish logic; progress still
                // divides by the full duration, so resuming at 20000 ms shows 20000 / 600 = 33,
                // not 100.
                countDownTimer = new CountDownTimer(newMillisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percentageCompleted = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentageCompleted);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }

                        progressBar.setProgress(0);
                        Intent register = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(register);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause only sets the flag; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer on its next tick and
                // keeps onStop from arming an automatic resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }

                Intent register = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(register);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity used when the timer
                // ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping forward opens the same MainActivity5 screen the timer opens at zero,
                // but closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                Intent register = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(register);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start, even when
        // the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler so the restart uses the same flag
            // reset and timer rebuild; this also speaks the continue phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption; it is cancelled at once
        // here rather than waiting for the next tick to see the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action with the exit dialog, so back never leaves the screen
     * directly; the countdown is paused while the dialog is open.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the object holds no
     * state and callers do not keep it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Marks the screen as cancelled before leaving, so onStop does not arm a
                    // resume and any pending tick cancels the timer, then returns to the
                    // Clase12ActivityEntreno4 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false; the listener callbacks are empty,
     * so load results change nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
}

    /**
     * The banner is assigned in onCreate whether or not an ad was requested, so these lifecycle
     * calls also reach a hidden banner.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * destroy releases the banner's resources when the activity goes away.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
