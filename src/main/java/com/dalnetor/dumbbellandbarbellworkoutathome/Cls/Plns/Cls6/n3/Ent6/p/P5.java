/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 40 seconds on a text view and progress bar, then plays a whistle and speaks
 * the exercise name, subject to sound settings, and opens M5. Pausing works through the shared
 * flags isPaused and isCanceled, which each tick checks before it cancels its own timer. Resuming
 * builds a new timer from the last remaining time a tick saved in timeRemaining. onStop and
 * onStart use resumeOnStart to pause and then restart a counter that was running when the screen
 * was hidden. The left and right arrows jump to M4 or M5, an exit dialog returns to
 * Clase6Nivel3Entreno6, and a bottom banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Variable de control para detener el contador.
    private boolean isCanceled = false; // Variable de control para detener el contador.
    /**
     * Milliseconds left as of the last tick that ran while the counter was neither paused nor
     * canceled; the resume handler uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it pauses a running counter, and cleared by onStart once it has
     * resumed it.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file that holds the subscription flags; the sound settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which counts as not subscribed and leaves the
     * banner shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes the flag synchronously, so it is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoDia0 = findViewById(R.id.buttonInfoClases);

        // Only sets the pause flag; the running timer cancels itself on its next tick when it sees
        // the flag.
        buttonInfoDia0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador
                new DialogInfoClases6Nivel3Entreno6(P5.this);
            }
        });

        // Spoken when the left arrow goes back to M4.
        ejercicio0Name = getResources().getString(R.string.z07);

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. If the file cannot
        // be opened, the view gets no image and setup goes on with the rest of the screen.
        try {
            InputStream gifByts = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifByts);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        /////************* AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscriptions hides the banner; only when all three read
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        /////************* TIMER
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        String duraccion = "40";

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed 40 seconds also sets the progress divisor, duration * 10 = 400.
        duration = Integer.parseInt(duraccion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Draws the bar turned 180 degrees, so it empties toward the end opposite its default
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInMillis = duration * 1000;

        // Ticks are asked for every 100 ms, so a pause flag is seen within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // Si el contador no está pausado ni cancelado, actualiza el tiempo restante y el progreso del ProgressBar.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39950 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales the time left to a share of the 40 seconds: 40000 / 400 = 100, 20000
                    // / 400 = 50, 0 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si el contador está pausado, cancela el contador.
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to true, so the whistle and the voice play until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(P5.this, M5.class);
                P5.this.startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, so Back
                // from M5 does not return to this step.
                P5.this.finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);

        // Opens the exit dialog and pauses; choosing to continue in the dialog only closes it, and
        // the counter stays paused until the continue icon is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(P5.this);

                gifImageView.stopAnimation();

                isPaused = true; // Pausar el contador

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true; // Pausar el contador

                // Pausing before the chooser opens means onStop sees isPaused already set and does
                // not mark the counter to resume by itself.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView imageContinuar = findViewById(R.id.continuar);
        // Resumes the animation and the counter, and speaks the resume prompt when voice is on.
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String empezar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(empezar);
                }


                gifImageView.startAnimation();
                isPaused = false; // Reanudar el contador
                isCanceled = false; // Reanudar el contador
                // Resuming cancels the paused timer and starts a fresh one from the last value a
                // tick stored.
                long durationInMillis = timeRemaining;

                // Cancelling first keeps a tap while the counter is running from leaving a second
                // timer counting alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            timeRemaining = millisUntilFinished;
                            textView.setText("" + millisUntilFinished / 1000);

                            // Same scaling as the first timer: duration stays 40, so a remaining
                            // 12000 ms gives 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // Si el contador está pausado, cancela el contador.
                            cancel();
                        }
                    }

                    // Like the first timer's finish, the whistle plays here when "pito" is on. The
                    // next screen opens the same way.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        final Intent intent = new Intent(P5.this, M5.class);
                        P5.this.startActivity(intent);
                        P5.this.overridePendingTransition(0, 0);
                        P5.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imagePausa = findViewById(R.id.pausa);
        // Pauses without isCanceled; the continue icon clears isPaused and starts counting again
        // from timeRemaining.
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador

                if (sharedPref.getBoolean("voz", true)) {

                    String empezar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(empezar);
                }

            }
        });

        ImageView imageLeft = findViewById(R.id.left);
        imageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick of the current timer cancel it, so its
                // onFinish does not also open M5.
                isPaused = true; // Pausar el contador
                isCanceled = true; // cancelar el contador

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // finish() removes only this screen, unlike the timer's onFinish, which clears the
                // whole task.
                Intent intent = new Intent(P5.this, M4.class);
                P5.this.startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

        ImageView imageRight = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to M5, speaking this exercise's name
        // when voice is on.
        imageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar el contador
                isCanceled = true; // cancelar el contador

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P5.this, M5.class);
                P5.this.startActivity(intent);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Sends the title, description, GIF file name and video id as extras for DetailActCls to
        // read. The counter is paused first and stays paused after returning, because onStop finds
        // isPaused already set.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(P5.this, DetailActCls.class);

                gifImageView.stopAnimation();
                isPaused = true; // Pausar el contador

                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // The animation follows visibility here. A counter paused by onStop resumes; one the user
        // paused stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Runs when the screen is no longer visible, for example when another activity covers it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a counter that is actually running is marked for resuming; one that was already
        // paused or canceled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to see the flag, so no tick
            // runs while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it shows the same exit dialog as the close icon and pauses
     * the counter.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);

        gifImageView.stopAnimation();
        isPaused = true; // Pausar el contador

    }

    /**
     * Building an instance shows the dialog right away; no reference is kept, and the buttons
     * close over the local dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside close the dialog the same way as the
            // close and continue buttons, leaving the counter paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving sets isCanceled so that the timer stops on its next tick, then closes this
            // screen and opens Clase6Nivel3Entreno6.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled = true; // Cancelar el contador

                    P5.this.finish();
                    P5.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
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

    private AdView mBottomBanner;

    /**
     * Called from onCreate only when no subscription flag is set; mBottomBanner must already be
     * found by then.
     */
    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device and carries no other targeting.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Both callbacks are empty, so ad load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards resume to the banner; it is found in onCreate, so it is normally set here even when
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
