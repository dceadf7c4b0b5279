/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's animated image
 * from the assets and a 45-second countdown that drives a text label and a progress bar. When the
 * countdown ends, the screen optionally whistles and speaks, then jumps to M5. Pause, continue,
 * the info and share buttons, the close dialog and the lifecycle callbacks all share the isPaused,
 * isCanceled and timeRemaining fields. Pausing sets a flag that the running timer checks on its
 * next tick, and continuing builds a fresh timer from the saved remaining time. A bottom ad banner
 * is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. The "pito" and "voz"
     * sound settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Full countdown length in seconds. It is also the divisor base for the progress percentage,
     * even after a resume from a shorter remaining time.
     */
    private int duration;

    /**
     * Pausing does not cancel the timer directly. The timer's own onTick sees this flag, or
     * isCanceled, and cancels itself within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it through
     * the continue button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                new DialogInfoClases6Nivel1Entreno11(P5.this);
            }
        });

        ejercicio0Name = getString(R.string.z39);

        ejercicioName = getString(R.string.z43);
        ejercicioDesc = getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Final copies, because the anonymous click listener can only capture effectively final
        // locals.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent detail = new Intent(P5.this, DetailActCls.class);
                detail.putExtra( "titulo", titu);
                detail.putExtra( "desc", des);
                detail.putExtra( "gif", g);
                detail.putExtra( "video", v);
                startActivity(detail);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the first flag decides here. If it is true the banner is hidden, whatever the
        // nested checks return. Otherwise an ad is requested.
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

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Sound and voice switches are read from the default preferences. Both default to true
        // when they have never been set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it visually drain from the opposite side as the
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Must be created before the timer starts, because the timer's callbacks use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts remaining time to a percentage of the full duration. For example,
                    // 45000/450 = 100 at the start, 22500/450 = 50 halfway through and 400/450 = 0
                    // near the end.
                    int p = (int) (millisUntilFinished / (duration  * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer once a pause or cancel is seen. timeRemaining keeps the
                    // last value written while running.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent clase = new Intent(P5.this, M5.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                // Finishes this screen and the activities below it in the task that share its
                // affinity, so the sequence moves forward without leaving earlier screens on the
                // back stack.
                finishAffinity();
            }
        }.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume if voice feedback is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Captured before the new timer is created, because its onTick will overwrite
                // timeRemaining.
                final long r = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer first, so that two timers never tick and finish
                    // at the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(r, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar carries on from where
                            // it stopped. For example, resuming at 30000 ms shows 30000/450 = 66.
                            int p = (int) (millisUntilFinished / (duration  * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String str2 = ejercicioName;
                            ttsManager.initQueue(str2);
                        }

                        progressBar.setProgress(0);
                        Intent clase = new Intent(P5.this, M5.class);
                        startActivity(clase);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag. The timer stops itself on its next tick and leaves
        // timeRemaining for a later continue.
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick and
                // never reaches onFinish. Otherwise it would also open M5 after this screen has
                // been left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name held in ejercicio0Name while moving back to M4.
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }

                Intent clase = new Intent(P5.this, M4.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M5 straight away and announces this screen's exercise name, the same as
        // the natural finish does.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String str2 = ejercicioName;
                    ttsManager.initQueue(str2);
                }

                Intent clase = new Intent(P5.this, M5.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // The animation is restarted on every start. The countdown resumes only if onStop
        // interrupted it while it was running.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume gets the same voice cue, flag reset and
            // fresh timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. A countdown the user
        // had already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flag, because ticks may not be delivered
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog and pauses the countdown behind
        // it.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect. The constructor shows a dialog asking whether to leave the
     * routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button Salir = dialog.findViewById(R.id.buttonSalir);
            final Button Continuar = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or choosing to continue only dismisses the dialog. The countdown
                    // stays paused until the continue button on the screen is pressed.
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the countdown before leaving and then opens Clase6Nivel1Entreno11.
                    // Unlike the timer's finish, this ends only this activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class));
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Created in onCreate and used by the timer callbacks and the buttons to queue spoken text.
     */
    private TTSManager ttsManager = null;

    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();

        // Registers the test device hash before the request is built.
        builder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = builder.build();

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
        // Forwards the lifecycle to the banner. It is null-checked because these callbacks read
        // the field without relying on onCreate's outcome.
        super.onResume();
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

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and blocks until the value is on disk, unlike apply.
        editor.putBoolean(item, value).commit();
    }
}
