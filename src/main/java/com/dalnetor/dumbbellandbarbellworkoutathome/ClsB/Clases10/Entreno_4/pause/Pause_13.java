/*
 * Shows a 90-second rest screen before an exercise, loading its title, description and animated
 * GIF from resources and assets, then running a countdown that updates a text label and progress
 * bar every 100 ms. The timer callbacks, button handlers and lifecycle methods share isPaused,
 * isCanceled and timeRemaining: pausing only sets isPaused, the running timer cancels itself on
 * its next tick, and the continue button starts a fresh timer from timeRemaining. When time runs
 * out the activity may whistle and speak, then starts MainActivity13 and calls finishAffinity. A
 * banner ad is requested only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * DEVICE_ID is passed to the ad request as a test device; PREF_FILE names the file holding
     * subscription flags, which is a different file from the default preferences read for the
     * sound settings.
     */
    public static final String
            DEVICE_ID = "YOUR_TEST_DEVICE_ID",
            PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, blocking the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean b) {
        getPreferenceEditObject().putBoolean(itemId, b).commit();
    }

    /**
     * ejercicio0Name is spoken when stepping back; ejercicioName is shown as the title and spoken
     * when moving forward or when the countdown ends.
     */
    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo;

    /**
     * Countdown length in seconds; also the base of the progress divisor inside the timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * isPaused makes the running timer cancel itself on its next tick; isCanceled marks that the
     * screen is being left, so onStop must not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick; the continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo = "mIqi3sd2oDY";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read the exception is dropped and the GIF view stays empty while
        // the rest of the screen keeps working.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        ImageView ico1 = findViewById(R.id.ejer13);

        ico1.setImageResource(R.drawable.ic_ejercicios);
        ico1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        LinearLayout info = findViewById(R.id.info);

        // Effectively final locals, so the anonymous listener below can capture them.
        String
                title = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        // Opening the details sets isPaused first, so the timer cancels on its next tick and
        // onStop does not arm resumeOnStart; the countdown stays stopped until continue is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_13.this, DetailActCls.class);

                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three flags hides the banner, and then no ad is requested at all.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausar = findViewById(R.id.textPausa);
        textPausar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 90, the rest length in seconds.
        String timer = "90";
        duration = Integer.parseInt(timer);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn flipped while its progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field: 90 * 1000 = 90000 ms, which is why the timer code uses
        // Pause_13.this.duration to reach the seconds value.
        long duration = this.duration * 1000;

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_13.this);
            }
        });

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration, 100) {

            @Override
            public void onTick(long l) {
                // Pausing works by cancelling here, so a stop can lag by up to one tick;
                // timeRemaining keeps the last value written before it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));

                    // Progress as a percentage of the full time: the divisor is 90 * 10 = 900, so
                    // l = 90000 gives 100, l = 45000 gives 50 and l = 899 gives 0.
                    int current = (int) (l / ((int) Pause_13.this.duration * 10));
                    progressBar.setProgress(current);

                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = ejercicioName;

                    ttsManager.initQueue(Text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the next exercise does not open on top of earlier screens.
                Intent next = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Close pauses and asks for confirmation; dismissing the dialog leaves the countdown
        // paused.
        ImageView buttonCerrar = findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_13.this);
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
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Continue clears both flags, cancels any timer still running so two timers never update
        // the same views, and restarts from timeRemaining.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));

                            // Still divides by the full 90 seconds, so after resuming at 30000 ms
                            // the bar shows 33, on the same scale as before.
                            int current = (int) (l / ((int) Pause_13.this.duration * 10));
                            progressBar.setProgress(current);

                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Ends the same way as the first timer: optional whistle and speech, then
                        // the next exercise.
                        String ejercicio = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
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

        ImageView buttonPausar = findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices it and cancels itself on its next tick.
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // stop timer
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Setting both flags stops the timer and keeps onStop from arming a resume; finish()
        // closes only this screen, unlike the finishAffinity used when the countdown ends.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = ejercicio0Name;

                    ttsManager.initQueue(next);
                }

                Intent nextIntent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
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
                    String next = ejercicioName;

                    ttsManager.initQueue(next);
                }

                Intent nextIntent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Reuses the continue handler, which speaks the resume phrase when voice is on and
        // restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged here; one already paused by the user
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
            // Back never leaves directly; it pauses and shows the confirmation dialog.
            new DialogCerrarRutina(this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Inner class so its handlers can set isCanceled and finish the outer activity; the whole
     * dialog is built and shown inside the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own shapes are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the following onStop does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno4.class);
                    startActivity(intent);
                }

            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

    /**
     * Loads one banner ad; both listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        // Create an ad request.

        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards lifecycle events to the AdView so it stops refreshing while hidden and is
        // released with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
