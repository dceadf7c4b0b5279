/*
 * An Android screen that runs a 60-second rest countdown before the next exercise, showing that
 * exercise's name and looping GIF. When the countdown ends it plays a whistle and speaks the
 * exercise name, each only if its preference is on, then opens the workout screen and clears the
 * task below it. The flags isPaused and isCanceled are the shared stop signal: handlers set them,
 * and the timer cancels itself on its next tick instead of updating. timeRemaining holds the last
 * tick, so the continue button can build a fresh timer from that point. onStop and onStart use
 * resumeOnStart to pause a running countdown when the screen is hidden and resume it when the
 * screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Name spoken when the user goes back to the previous exercise; ejercicioName is spoken on
     * finish and on next.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it sets the timer length and also scales the progress bar to
     * a 0–100 percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * The timer can only be stopped from inside its own tick, so these flags are how other code
     * halts it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a countdown that was still running, so a countdown the user
     * paused stays paused after the screen returns.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Marks a test device in the banner ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, so ads show unless a subscription flag is
     * stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // man_m6_10 is the previous exercise's name and man_m6_8 is the upcoming one's; the GIF
        // and video id below belong to man_m6_8.
        ejercicio0Name = getResources().getString(R.string.man_m6_10);
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";

        TextView txtEjercicio = (TextView) findViewById(R.id.titulo);
        txtEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before the view can animate it.
        try {
            InputStream ims = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the screen still works without the animation
        }

        ImageView m2 = (ImageView) findViewById(R.id.ejer22);
        m2.setImageResource(R.drawable.ic_ejercicios);
        m2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = (ImageView) findViewById(R.id.image);

        foto.setImageResource(R.drawable.clases_b_09);

        // Captured here for use inside the click listener.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen sets isPaused, so the timer cancels on its next tick. On
        // return, onStop had seen isPaused already set, so resumeOnStart stays false and the user
        // must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);

                intent.putExtra("titulo", titu);

                intent.putExtra("desc", des);

                intent.putExtra("gif", g);

                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // do not show ads if user is subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is fixed at 60 seconds; sharedPref is not read for it.
        String defaultValue = "60";

        duration = Integer.parseInt(defaultValue);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, so it drains from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms; the multiplication is done in int, which easily holds this value.
        long millisInFuture = duration * 1000;

        ImageView buttonClases = findViewById(R.id.buttonInfoClases);

        buttonClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_22.this);
            }
        });

        // Ticks every 100 ms. The text shows whole seconds truncated, for example 59950 ms is
        // shown as 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // For example, with 45000 ms left and duration 60, 45000 / 600 gives 75
                    // percent.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both preferences are read at finish time, so a change made while this screen is
                // open still applies; each defaults to true.
                boolean pito = sharedPref.getBoolean("pito", true);

                if (pito == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean texto = sharedPref.getBoolean("voz", true);

                if (texto == true) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and those beneath it in the task, so back from
                // the workout screen does not return here.
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Showing the dialog also pauses the countdown; dismissing the dialog leaves it
                // paused until continue is pressed.
                new DialogCerrarRutina(Pause_22.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareApp = findViewById(R.id.buttonShare);

        shareApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link; the countdown is paused
                // first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        // A cancelled timer cannot restart, so continue always builds a new one from
        // timeRemaining. The flags must be cleared before it starts, or its first tick would
        // cancel it again.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean texto = sharedPref.getBoolean("voz", true);

                if (texto == true) {
                    // The resume phrase is spoken only when voice is on.
                    String nombre = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(nombre);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // This shadows the 60000 ms value from onCreate; the new timer runs only for what
                // was left.
                long millisInFuture = timeRemaining;

                // Stops a timer that is still running, for example when continue is pressed
                // without pausing, so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the right
                            // percentage; 30000 ms left gives 30000 / 600 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and speech, then the
                    // workout screen with the task cleared.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito == true) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean texto = sharedPref.getBoolean("voz", true);
                        if (texto == true) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView activityPausa = findViewById(R.id.pausa);

        // Pausing only sets the flag; the timer stops within 100 ms at its next tick, and
        // timeRemaining keeps the last value shown.
        activityPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                boolean texto = sharedPref.getBoolean("voz", true);

                if (texto == true) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });


        ImageView prev = (ImageView) findViewById(R.id.left);

        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled marks the screen as being left, and onStop then does not arrange a
                // resume.
                isPaused = true;
                isCanceled = true;

                boolean texto = sharedPref.getBoolean("voz", true);

                if (texto == true) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                // Uses finish rather than finishAffinity, so earlier screens in the task stay.
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);

        // Skips the rest of the countdown and goes straight to the workout screen, speaking the
        // exercise name first when voice is on.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean texto = sharedPref.getBoolean("voz", true);

                if (texto == true) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts every time the screen becomes visible, even if the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue handler, which also speaks the resume phrase when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running, then marks it paused so onStart knows
        // to resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it shows the close dialog and
     * pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_22.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor; the instance itself is not kept. The
     * dialog is cancelable, so back or a tap outside dismisses it and leaves the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer from running on; this screen finishes and the
                    // class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Loads a banner request that names the test device; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Forwards resume to the banner; it is null only if the view lookup found nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
