/*
 * Runs a 60-second pause countdown screen that shows an exercise name, an animated GIF read from
 * assets and a shrinking progress bar, then opens MainActivity21 when the time runs out. The
 * countdown is coordinated through the shared fields isPaused, isCanceled and timeRemaining: each
 * tick checks the two flags and cancels its own timer once either is set, and the continue button
 * builds a fresh timer from timeRemaining. onStop and onStart pause a running countdown and later
 * resume it by simulating a continue click. Subscription booleans in the "MyPrfDB" preference file
 * decide whether the bottom ad banner is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the initial timer length and is also the divisor that
     * turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private TextView textView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and by onStop; the next tick that sees
     * it cancels the current timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through previous, next or the exit dialog, so that any
     * live timer stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a running tick saw; continue restarts from here. It stays 0 until the
     * first tick has run.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop interrupted, so that onStart resumes it; a countdown the user
     * paused is not marked.
     */
    private boolean resumeOnStart = false;
    /**
     * Holds the subscription flags; the "pito" and "voz" sound settings are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode; using the application context means every read and write goes to the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so the value is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Both names come from the same string resource; ejercicio0Name is what the previous
        // button speaks, and ejercicioName is what the next button and timer completion speak.
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView textName = findViewById(R.id.titulo);
        textName.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first; an
        // IOException is swallowed and leaves the view without an animation.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer21);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout go = findViewById(R.id.info);
        // Stops the ticks before opening the detail screen. isPaused stays true, and onStop does
        // not mark a paused countdown for resume, so after returning the timer stays stopped until
        // continue is pressed.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome: when it is true the banner is GONE whatever
        // the nested flags hold, and when it is false an ad is loaded.
        boolean monthlyFlag = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyFlag) {
            mBottomBanner.setVisibility(View.GONE);
            boolean yearFlag = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (yearFlag) {
                mBottomBanner.setVisibility(View.GONE);
                boolean lifetimeFlag = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (lifetimeFlag) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so duration1 below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn so its fill runs from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duration1 = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the ticks before building the info dialog for this activity.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase15 info = new DialogInfoClase15(Pause_21.this);
            }
        });

        // Ticks every 100 ms. For example, at 45000 ms remaining the label shows 45 and the
        // progress is 45000 / (60 * 10) = 75; at the start it is 60000 / 600 = 100.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // progreso en % de la duración total
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                } else {
                    // Cancelling from inside onTick stops further ticks, so a paused timer does
                    // not reach onFinish; resuming needs a new timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textNC = ejercicioName;
                    ttsManager.initQueue(textNC);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity, unlike finish(), also closes the activities below in the task,
                // so back from the next screen does not return here.
                finishAffinity();
            }
        }.start();
        //CIERRA LA RUTINA
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the exit confirmation dialog is shown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //COMPARTIR
        ImageView shareR = findViewById(R.id.buttonShare);
        shareR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before handing a plain-text share message to the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        //CONTINUA EL TEMPORIZADOR
        ImageView Exercise = findViewById(R.id.continuar);
        // Resumes by replacing the timer, because a cancelled timer is not restarted here. Both
        // flags are cleared before the new timer starts so that its first tick is not cancelled at
        // once.
        Exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textNC = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textNC);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;

                // A new timer is built after the earlier one is cancelled. It
                // reads the same flags, so pause, previous and next stop it in the same way.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // progreso en % de la duración total
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full duration, so the bar continues
                            // from where it stopped: resuming at 30000 ms gives 30000 / 600 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same completion steps as the first timer: optional whistle and spoken name,
                    // then move to MainActivity21 and close the task's earlier screens.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textNC = ejercicioName;
                            ttsManager.initQueue(textNC);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //PAUSA EL TEMPORIZADOR
        ImageView Pause = findViewById(R.id.pausa);
        Pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer is cancelled by its next tick, up to 100 ms
                // later, and timeRemaining keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textNC = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textNC);
                }
            }
        });
        //EJERCICIOS ANTERIOR
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the live timer cancels itself and cannot fire
                // onFinish after the user has navigated away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textNC = ejercicio0Name;
                    ttsManager.initQueue(textNC);
                }
                // Goes back to the previous exercise screen with no transition animation; finish()
                // closes only this screen.
                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //EJERCICIO SIGUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the same screen that the timer's
                // completion opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textNC = ejercicioName;
                    ttsManager.initQueue(textNC);
                }
                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF, which onStop halts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue listener, so it rebuilds the timer from
            // timeRemaining and speaks the continue phrase just like a manual tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume and cancelled; an already
        // paused or cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * All of the class's work is done in its constructor, which builds the exit dialog and shows
     * it; callers keep no use for the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by an outside tap leaves isPaused set, so the countdown waits
            // for continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // isCanceled is set first so that no pending tick keeps running, then this screen
            // closes and ClaseB_15Activity opens.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                }
            });
            // Just closes the dialog; the countdown stays paused until the continue button is
            // pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit confirmation, pausing the countdown as
        // the close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the ad request, flagging DEVICE_ID as a test device, and loads it into the
        // banner; both listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the activity lifecycle to the banner. The null checks cover screens where the
        // banner view was not found.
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
