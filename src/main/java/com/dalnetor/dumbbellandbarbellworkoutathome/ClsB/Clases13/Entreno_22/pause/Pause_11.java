/*
 * Runs a 60-second countdown before an exercise. It shows that exercise's name and looping GIF,
 * and a bottom ad banner unless a subscription flag is stored. When the countdown ends it
 * whistles, speaks the exercise name and opens MainActivity11, clearing the back stack. The
 * buttons, the dialog and the lifecycle callbacks all work through the shared fields isPaused,
 * isCanceled and timeRemaining. A running timer cancels itself on the first tick that sees either
 * flag set. The continue button replaces the timer with a new one built from timeRemaining. onStop
 * and onStart use resumeOnStart to pause and resume the countdown automatically when the screen is
 * hidden and shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {
    /**
     * Default preferences read for the "pito" (whistle) and "voz" (speech) switches; both are
     * treated as on when missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Separate preference file that holds only the subscription flags, kept apart from sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by every control that should stop the countdown; the running timer sees it on its next
     * 100 ms tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Last remaining time, in milliseconds, recorded by a tick that ran unpaused; continue
     * restarts from this value. It is not updated after a pause, so resuming can give back up to
     * one tick.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only what the
     * system stopped and not what the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; also the divisor base for the progress percentage.
     */
    private int duration;
    /**
     * Marks the countdown as abandoned (skip or exit) so that onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;

    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE; every read and write goes through the application context,
     * so it does not depend on this activity's lifetime.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription item that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subsItemName, value);
        // commit writes synchronously, so a following read in this process sees the value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the name spoken by the left (previous) button; here it uses the same
        // string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m1_20);

        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        final TextView nombre = (TextView) Pause_11.this.findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The GIF is read in full from assets into a byte array. On an IOException it is
            // skipped silently and the view stays empty.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView ejerci = (ImageView) Pause_11.this.findViewById(R.id.ejer11);
        ejerci.setImageResource(R.drawable.ic_ejercicios);
        ejerci.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView equipamiendo = (ImageView) Pause_11.this.findViewById(R.id.image);
        equipamiendo.setImageResource(R.drawable.clases_b_09);

        final LinearLayout layout = (LinearLayout) Pause_11.this.findViewById(R.id.info);
        {
            // The values are copied into final locals so the anonymous listener can capture them.
            final String title = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Opening the detail screen pauses the countdown; it resumes only through
                    // continue or the automatic resume in onStart.
                    isPaused = true;
                    Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                    intent.putExtra("titulo", title);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });
        }

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true; an ad is
        // requested only when all three are false or missing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_11.this);

        int segundosEserc = 60;
        // Evaluates to 60, so the full countdown is 60000 ms.
        duration = Integer.parseInt(String.valueOf(segundosEserc));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar fills and drains from the opposite end of its normal
        // direction.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened: 60 * 1000 = 60000.
        long startTime = duration * 1000;
        ImageView ejercicios = (ImageView) Pause_11.this.findViewById(R.id.buttonInfoClases);
        ejercicios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_11.this);
            }
        });
        // Ticks every 100 ms, so the pause flags take effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows "59" and the display reaches
                    // "0" during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progre = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progre);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here instead of being canceled
                    // directly by the button handlers.
                    cancel();
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicioName;
                    ttsManager.initQueue(words);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so Back from MainActivity11 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView closePause = (ImageView) findViewById(R.id.buttonClose);
        closePause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows the dialog immediately; the pause below stops the
                // countdown while it is open.
                new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other detours; the user must press
                // continue afterwards.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming announces a spoken cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(words);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The timer restarts from the last recorded remaining time, not from the full
                // duration, and no isPaused check happens first. Pressing continue while the
                // countdown runs restarts it from the latest tick.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is canceled before a new one replaces it, so two timers never
                    // update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Duration is unchanged, so the divisor is still 600: 30000 ms gives
                            // 50 and 60000 ms gives 100.
                            int progre = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progre);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String words = ejercicioName;
                            ttsManager.initQueue(words);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(i);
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
                // Only sets the flag; the timer cancels itself on its next tick and keeps its last
                // value in timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(words);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume for the countdown that is being
                // left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicio0Name;
                    ttsManager.initQueue(words);
                }
                Intent i = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity is removed from the
                // stack.
                finish();
            }
        });

        ImageView rigth = (ImageView) findViewById(R.id.right);
        rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity11 without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String words = ejercicioName;
                    ttsManager.initQueue(words);
                }
                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one and the cases where the user
        // had paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click sends the automatic resume through the same code as a manual
            // continue, including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for an automatic resume; a user
        // pause or a skip is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly here, since no tick may run while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is fully taken over (super is not called): it only opens the exit dialog and
        // pauses, so it never closes the screen directly.
        new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation when constructed. Closing or continuing only
     * dismisses it, and the countdown stays paused until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: touching outside or pressing Back dismisses the dialog, with the same
            // effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the onStop that follows does not
                    // prepare a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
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

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
        // These lifecycle callbacks pass on to the banner, which is present even when it is
        // hidden. The null check guards calls made before onCreate assigns it.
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
