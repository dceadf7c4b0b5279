/*
 * Runs a ten-second rest countdown before one exercise of a giant-set routine, showing that
 * exercise's animated GIF, its title and a progress bar, then opening MainActivity21 when time
 * runs out. onCreate wires every view and builds a CountDownTimer whose ticks update the label,
 * the bar and timeRemaining. The pause, info, share, close and back actions only raise isPaused,
 * and the next tick then cancels the timer. The continue button replaces the timer with a new one
 * built from timeRemaining, and onStop and onStart use resumeOnStart to stop a running countdown
 * when the screen leaves view and resume it on return. Preferences decide whether a whistle and
 * spoken names play, and subscription flags decide whether a banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, also used as the progress divisor base: duration * 10 milliseconds
     * is one hundredth of the full countdown.
     */
    private int duration;
    /**
     * Default app preferences, read for the "pito" and "voz" switches, which gate the whistle and
     * the spoken announcements and count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Announced when the left arrow returns to the previous exercise; the other strings describe
     * the exercise this rest leads into.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private TTSManager ttsManager = null;
    /**
     * Any action that should stop the countdown sets this instead of stopping the timer directly;
     * the timer cancels itself on its next tick when it sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through navigation or the exit dialog, so a tick arriving afterwards
     * cancels the timer instead of updating views or reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running as the screen went out of view, so
     * onStart resumes it; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not owned.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name names the previous exercise; the name, description, GIF asset and video
        // id that follow describe the upcoming one and are passed to the detail screen.
        ejercicio0Name = this.getResources().getString(R.string.man_m8_8);
        ejercicioName = this.getResources().getString(R.string.man_m8_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_5);
        ejercicioGif = "man_m8_5.gif";
        ejercicioVideo = "LqnD4MgXw-s";

        final TextView activityTitle = (TextView) findViewById(R.id.titulo);
        activityTitle.setText(ejercicioName);
        //get gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory before being handed to the view; if the
        // asset can't be opened the view stays empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        ImageView pausaIcon = (ImageView) findViewById(R.id.ejer21);
        pausaIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it in the red colour resource.
        pausaIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_05);

        // Snapshots captured by the detail listener below.
        final  String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;
        LinearLayout detallesEjercicio = (LinearLayout) findViewById(R.id.info);
        detallesEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before leaving; because isPaused is already true when onStop runs,
                // resumeOnStart stays false and the user must tap continue after returning.
                isPaused = true;
                Intent detailActivityIntent = new Intent(Pause_21.this, DetailActCls.class);
                detailActivityIntent.putExtra("titulo", titulo);
                detailActivityIntent.putExtra("desc", desc);
                detailActivityIntent.putExtra("gif", gif);
                detailActivityIntent.putExtra("video", video);
                startActivity(detailActivityIntent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; when it is not set, an ad is
        // requested whatever the other two flags hold.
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
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 10 seconds, giving duration2 = 10 000 ms.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so its fill is drawn from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long duration2 = duration * 1000L;

        ImageView showInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        showInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stays paused until continue is
                // tapped.
                new DialogInfoGiantSet(Pause_21.this);
            }
        });

        // Ticks about every 100 ms. Example: with 7 350 ms left the label shows 7 and the bar gets
        // 7350 / (10 * 10) = 73, so progress falls from 100 at the start toward 0.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(final long millisUntilFinished) {
                // A paused or cancelled tick leaves the label, bar and timeRemaining untouched, so
                // the last running value is what continue resumes from.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int finishedSeconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(finishedSeconds);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel(); // Cancela el temporizador si está pausado o cancelado
                }
            }

            // Announces the upcoming exercise and opens its screen; finishAffinity closes this and
            // the other activities of the same affinity in the task, so back does not return to
            // this rest screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String prueba = ejercicioName;
                    ttsManager.initQueue(prueba);
                }

                progressBar.setProgress(0);
                Intent nextPage = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(nextPage);
                // Zero enter and exit animations make the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; dismissing the dialog keeps the countdown
                // paused until continue is tapped.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses while the share chooser is in front, so the rest time is not used up.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String snWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snWeiter);
                }

                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer con el tiempo restante
                long time = timeRemaining;
                // The old timer is cancelled first so two instances never tick at once. Example:
                // paused at 4 200 ms, the replacement shows 4 and sets the bar to 42.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, repeated here because continue
                // replaces the timer object instead of restarting it.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int finishedSeconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(finishedSeconds);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel(); // Cancela el temporizador si está pausado o cancelado
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String prueba = ejercicioName;
                            ttsManager.initQueue(prueba);
                        }
                        progressBar.setProgress(0);
                        Intent nextPage = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(nextPage);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause; the running timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snPause);
                }
            }
        });

        // Started only after the timer and the listeners that read the shared flags are in place.
        countDownTimer.start();

        ImageView goToPrevPage = (ImageView) findViewById(R.id.left);
        goToPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so onFinish can't
                // fire after navigating away; finish() removes only this screen, unlike the
                // timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prueba = ejercicio0Name;
                    ttsManager.initQueue(prueba);
                }

                Intent previousPage = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(previousPage);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView goToNextPage = (ImageView) findViewById(R.id.right);
        goToNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shutdown as the left arrow, but skips the rest and opens the upcoming
                // exercise straight away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prueba = ejercicioName;
                    ttsManager.initQueue(prueba);
                }

                Intent nextPage = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(nextPage);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // start gif
        gifImageView.startAnimation();
        // Resumes by replaying the continue button, which also speaks the resume phrase when voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // stop gif
        gifImageView.stopAnimation();
    }

    //Close Dialog
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog immediately; the instance is not kept anywhere.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeD = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is tapped.
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown cancelled makes the timer stop on its next tick, then
                    // Clase5ActivityNivel_3 opens in place of this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));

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


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving at once.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only when the monthly subscription flag is unset; the request registers DEVICE_ID as
     * a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    // Called when leaving the activity
    @Override
    public void onPause() {
        // Forwarded so the banner pauses its ad activity while the screen is not in the
        // foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        // Resumes the banner's ad activity once the screen is back in the foreground.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        // Releases the banner's resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
