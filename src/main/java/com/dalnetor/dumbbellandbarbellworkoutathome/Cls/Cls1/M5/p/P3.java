/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and an animated
 * GIF read from assets, counts down 40 seconds on a progress bar and in on-screen seconds, and
 * then moves on to the M3 screen. The countdown is steered by the shared isPaused and isCanceled
 * flags. Each interrupting action sets isPaused, and the current CountDownTimer cancels itself on
 * its next tick, leaving timeRemaining at the last shown value. The Continuar button replaces the
 * timer with a new one started from timeRemaining, and onStop/onStart reuse that button to resume
 * after the screen comes back into view. Spoken cues and a whistle are gated by the "voz" and
 * "pito" default preferences, and the bottom ad banner loads only when none of the three
 * subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.C1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.DC1ActM5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Named preference file that holds only the subscription flags; the "voz" and "pito" switches
     * are read from the default SharedPreferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the file is opened through the application context
     * rather than the activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Set by every action that interrupts the exercise and cleared only by the Continuar handler,
     * so it is the single switch that stops the ticking timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the dialog's exit button; together with isPaused it
     * keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Copied from each accepted tick and read by Continuar as the new start time; stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer timer;
    /**
     * Set by onStop only when a countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;

    /**
     * Length of the exercise in seconds; it sets the starting milliseconds and also scales the
     * progress value in both timers.
     */
    private int duration;

    private TextView textView;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Datos del ejercicio -------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z07);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Set Titulo Ejercicio
        TextView txt_titulo = (TextView) findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // From assets
        try {
            // The whole GIF is read into memory; if the asset cannot be opened the exception is
            // swallowed, the view stays empty and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Txt de plan de entrenamiento -------------------------------------------------
        ImageView imageE = (ImageView) findViewById(R.id.ejer3);
        imageE.setImageResource(R.drawable.ic_ejercicios);
        imageE.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Foto Ejercicio -------------------------------------------------
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Datos para la pantalla de info -------------------------------------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Info-------------------------------------------------
        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gif
                gifImageView.stopAnimation();
                isPaused = true;

                // Cargar Desc
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Banner: oculto para suscriptores -------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checks the monthly, then the biyearly, then the yearly flag; the first true one hides
        // the banner, and an ad is requested only when all three are false.
        String monthlySub = SubsActivity.monthlyId;
        boolean isSubscribed = getSubscribeItemValueFromPref(monthlySub);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            monthlySub = SubsActivity.biyearlyId;
            isSubscribed = getSubscribeItemValueFromPref(monthlySub);
            if (isSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                monthlySub = SubsActivity.yearlyId;
                isSubscribed = getSubscribeItemValueFromPref(monthlySub);
                if (isSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        // Timer-------------------------------------------------
        // Txt Zeit Übung
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed literal, so duration is always 40 here.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, computed in int before widening to long; this fits easily.
        long duracion = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gif
                gifImageView.stopAnimation();
                // Pauses before opening the class info dialog, so the countdown stops at its next
                // tick.
                isPaused = true;

                new DC1ActM5(P3.this);
            }
        });

        // Timer iniciar
        timer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilfinished) {
                // Changing the flags does not stop the timer by itself; it checks them on each
                // tick and cancels itself, so timeRemaining keeps the value from the previous
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, e.g. 12950 ms shows "12".
                    textView.setText("" + millisUntilfinished / 1000);
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and the value
                    // falls to 0 over the 40 seconds.
                    int progress = (int) (millisUntilfinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilfinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, while the
                // arrow buttons only finish this one.
                finishAffinity();
            }
        };
        timer.start();

        // Close ---------------------------------------------------
        ImageView mClose = (ImageView) findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // stopped until Continuar is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share ---------------------------------------------------
        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses first, so the countdown does not run while the chooser is open.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Button: Continuar---------------------------------------------------
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text29 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text29);
                }

                gifImageView.startAnimation();

                // This is the only place isPaused becomes false again, so every other pause lasts
                // until this button is used.
                isPaused = false;
                isCanceled = false;
                // Continuar starts a new timer from the time saved at the last tick. The earlier
                // timer is cancelled first.
                long timeRem = timeRemaining;
                timer.cancel();
                timer = new CountDownTimer(timeRem, 100) {
                    @Override
                    public void onTick(long millisUntilfinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilfinished / 1000);
                            // duration is unchanged, so progress stays on the same 0 to 100 scale,
                            // e.g. resuming at 15000 ms gives 37.
                            int progress = (int) (millisUntilfinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilfinished;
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
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });
        // Button: Pausa---------------------------------------------------
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and the countdown together; the voice cue follows only when "voz"
                // is on.
                gifImageView.stopAnimation();
                isPaused = true;
                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text27 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text27);
                }
            }
        });

        // Button Izq. Ejercicio anterior ---------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onStop from arming a resume after this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished, so M2 opens on top of whatever is below it in
                // the task.
                finish();
            }
        });

        // Button Der. Siguiente ejercicio ---------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start right
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the Continuar click rebuilds the timer from timeRemaining and, when "voz" is
            // on, also speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is remembered; if the user had paused, the
        // screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here because ticks may stop arriving once the
            // activity is no longer visible, and the flag check alone would not run.
            timer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the close dialog and pauses the exercise instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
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
     * Forwards the lifecycle to the banner view, including when it was hidden and never loaded.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Dialog Cerrar o reanudar Rutina
     */
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor and the instance is never kept;
         * being cancelable, it can also be dismissed with back or a touch outside, which acts like
         * the close icon.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the timer does not restart.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the following onStop does not schedule a
                    // resume; the routine screen C1ActM5 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM5.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Also only dismisses; resuming the countdown still needs the Continuar button
                    // on the main screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
