/*
 * Runs a 90-second rest countdown before the next exercise, showing that exercise's title and
 * looping GIF, then opening the next workout screen when time runs out. Every timer checks the
 * shared flags isPaused and isCanceled on each tick and cancels itself once either is set.
 * timeRemaining keeps the last ticked value, so the continue button can start a fresh timer from
 * there. Info, share, pause and close actions set isPaused, and only the continue button clears
 * it. onStop and onStart use resumeOnStart to halt the countdown while hidden and restart it on
 * return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every action that opens something over the countdown. Ticks that see it true cancel
     * their timer.
     */
    private boolean isPaused = false;
    /**
     * Once true, no timer keeps ticking, and the continue button's listener is the only code that
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and only onTick
     * updates it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags are read from this file, not from the default preferences that hold the
     * "pito" and "voz" settings.
     */
    public static final String PREF_FILE ="MyPrfDB" ;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /*******************     SharedPreferences         **********************/

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productName) {
        // A product never stored reads as false, so the banner shows unless a subscription flag
        // was saved as true.
        return getPreferenceObject().getBoolean(productName, false);
    }

    public void saveSubscribeItemValueToPref(String productName, boolean value) {
        // commit() writes synchronously, so a later read in any activity sees the new value.
        getPreferenceEditObject().putBoolean(productName, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so no rotation recreates the activity and the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView titulo = (TextView) findViewById (R.id.titulo);
        titulo.setText(ejercicioName);

        // gif
        // Load local GIF into GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The GIF is read from assets as a byte array. If the asset can't be opened, the
            // exception is swallowed and the view simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //ejercicio
        ImageView ejer5 = findViewById (R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //fondo
        ImageView fondo = findViewById (R.id.image);
        fondo.setImageResource(R.drawable.clases_b_01);

        ////////////////////// detalle
        // final variables
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only stops the ticks. The detail screen itself does not resume the countdown, so
                // the user must tap continue.
                isPaused = true;
                Intent detail = new Intent(Pause_5.this, DetailActCls.class);
                detail.putExtra("titulo", titulo0);
                detail.putExtra("desc", desc0);
                detail.putExtra("gif", gif0);
                detail.putExtra("video", video0);
                startActivity(detail);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and no ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // texto pausa
        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        String texto = getString(R.string.preparate);
        textoPausa.setText(texto);

        // tts
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, shared by both timers' progress formula.
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the shrinking value read in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 90 × 1000 = 90000 ms.
        long durationInMillis = (duration * 1000);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_5.this);
            }
        });

        // Ticks every 100 ms, so the display updates up to ten times a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUltYMissFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUltYMissFinished / 1000));
                    // Dividing by duration × 10 maps milliseconds to a 0–100 scale: 90000 / 900 =
                    // 100 at the start, 45000 / 900 = 50 halfway, and below 900 ms it truncates to
                    // 0.
                    int progress = (int) (millisUltYMissFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUltYMissFinished;
                } else {
                    // Cancel the CountDownTimer if the Activity is in a paused or canceled state
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to on when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent next = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from the next screen does not return to this rest screen.
                finishAffinity();

            }

        }.start();

        // buttons
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown before the timer is paused. Dismissing it leaves the
                // countdown stopped until continue is tapped.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView ButtonShare = (ImageView) findViewById(R.id.buttonShare);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent2.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick a target app. The countdown stays paused after
                // returning.
                startActivity(Intent.createChooser(intent2,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Spoken before the restart, so the cue plays even when continue is triggered by
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the CountDownTimer from the remaining time
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Stops any earlier timer so two timers never update the same text and bar.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only started from the saved
                // remainder. Changes to one usually need the same change in the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the CountDownTimer if the Activity is in a paused or canceled state
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent next = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(next);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set. The running timer notices it on its next tick, within 100
                // ms, and cancels itself.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the running timer cancel on its next tick, so it never
                // fires onFinish after this screen is left.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Goes back to the previous workout screen, announcing ejercicio0Name rather than
                // the upcoming exercise.
                Intent next = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this screen.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest and goes straight to the same next screen onFinish opens.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent next = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted even when the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart won't resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which restarts the timer from timeRemaining and
            // clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume. A countdown the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Everything is done in the constructor: creating an instance builds, wires and shows the
     * dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, the same as the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button BSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button BContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            BSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so a tick arriving before the activity is
                    // destroyed stops the timer instead of reaching onFinish.
                    isCanceled = true;
                    finish();
                    // Opens the routine's main screen after scheduling this one to finish.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));

                }
            });
            BContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the screen's own
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    // Ca es para el banner comun
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity. The check covers a missing banner
        // view.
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
            // Releases the banner's resources once the activity ends.
            mBottomBanner.destroy();
        }
    }
}
