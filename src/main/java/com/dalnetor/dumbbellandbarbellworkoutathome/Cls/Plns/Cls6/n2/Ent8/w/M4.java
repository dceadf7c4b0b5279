/*
 * Runs one timed exercise screen: it loads the exercise GIF from assets, counts down 25 seconds on
 * a text view and a rotated progress bar, and then moves to P5, with optional whistle and spoken
 * cues read from default preferences. The flags isPaused and isCanceled, plus timeRemaining, are
 * shared by the countdown's onTick, the button listeners and the onStart/onStop pair. Any action
 * that pauses only sets a flag, and the running timer cancels itself on its next tick. Resuming
 * always builds a new CountDownTimer from the last saved timeRemaining. The left and right buttons
 * go to P4 and P5 and finish this activity, and the close dialog can leave the routine entirely. A
 * bottom ad banner is shown unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Needed outside onCreate because pausing, resuming, leaving the screen and stopping the
     * activity all stop or restart this animation.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action. onTick reads it and cancels the timer, and onStop reads it
     * to decide whether to auto-resume.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation and by the exit dialog so that a timer tick still pending can no longer
     * update the UI, and so onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Written only by unpaused ticks, so it holds the milliseconds left as of the last visible
     * update; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was actually running, so onStart resumes only what the
     * system interrupted and not a pause the user made.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Reads the app-private file MyPrfDB (mode 0), which is separate from the default preferences
     * that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unknown key reads as false, so no stored flag means no subscription and the banner is
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read right after this call already sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses before showing the info dialog. Because isPaused is already true, a later onStop
        // will not arm resumeOnStart, so the user must press continue to resume.
        ImageView ImageView = findViewById(R.id.buttonInfoClases);
        ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno8(M4.this);
            }
        });

        // These values describe the exercise shown on this screen; ejercicioNext is only spoken in
        // cues that announce the next step.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageImageView = findViewById(R.id.image);
        imageImageView.setImageResource(R.drawable.clases_06);

        TextView  tUnoToolbarTextView = findViewById(R.id.titulo);
        tUnoToolbarTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory for GifImageView. If the asset fails to open, the
            // exception is swallowed and the screen runs with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into finals so the info listener can capture them for the DetailActCls extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView Ejer4ImageView = findViewById(R.id.ejer4);
        Ejer4ImageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLinearLayout = findViewById(R.id.info);
        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The shared layout has more exercise rows than this screen uses, so rows ejer9 to ejer15
        // are hidden.
        findViewById(R.id.ejer9).setVisibility(View.GONE);
        findViewById(R.id.ejer10).setVisibility(View.GONE);
        findViewById(R.id.ejer11).setVisibility(View.GONE);
        findViewById(R.id.ejer12).setVisibility(View.GONE);
        findViewById(R.id.ejer13).setVisibility(View.GONE);
        findViewById(R.id.ejer14).setVisibility(View.GONE);
        findViewById(R.id.ejer15).setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds. It scales both the initial timer (25 * 1000 = 25000 ms) and
        // the progress divisor (25 * 10 = 250).
        duration = Integer.parseInt("25");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuarImageView = findViewById(R.id.continuar);
        continuarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags first; otherwise the new timer's first tick would see isPaused
                // or isCanceled and cancel itself at once.
                gifImageView.startAnimation();
                isPaused = false; // Reanuda la cuenta atrás
                isCanceled = false; // Restablece el estado de cancelación
                // Cancels the old timer and starts a fresh one from the last saved remaining time;
                // a cancelled timer can't be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining time into a percent of the full duration, e.g. 12500
                            // ms / 250 = 50; at the start 25000 / 250 = 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the voz key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausaImageView = findViewById(R.id.pausa);
        pausaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The countdown keeps its current display until the next tick
                // sees isPaused and cancels the timer, leaving timeRemaining at the last saved
                // value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true; // Pausa la cuenta atrás
            }
        });

        ImageView leftImageView = findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops any pending tick from touching the
                // views of this finishing activity.
                isPaused = true; // Pausa la cuenta atrás
                isCanceled = true; // Marca la cuenta atrás como cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioName1);
                }

                // The zero transition animation makes the switch to the next step screen instant,
                // and finish() removes this step from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightImageView = findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pausa la cuenta atrás
                isCanceled = true; // Marca la cuenta atrás como cancelada

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext1);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeImageView = findViewById(R.id.buttonClose);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's own close and continue buttons only dismiss it and leave isPaused
                // true, so the countdown stays paused until the continue button is pressed.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta atrás
            }
        });

        ImageView buttonShareImageView = findViewById(R.id.buttonShare);
        buttonShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta atrás
                // Pauses, then sends a plain-text store link through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so that the bar empties in the opposite direction as the progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are attached, but before any of them can run, since clicks
        // arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is the first countdown, started at once from the full duration. Later runs come
        // only from the continue button, using timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 12500 ms shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the resumed timer starts from the saved
            // timeRemaining and the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is cancelled here and marked for resuming. A
        // countdown the user already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausa la cuenta atrás
    }

    /**
     * Reached when the countdown completes without being cancelled. It leads to the same screen as
     * the right button, but it also plays the whistle.
     */
    private void onCountdownFinish() {
        // Actualiza la interfaz de usuario
        progressBar.setProgress(0);

        // The whistle defaults to on when the pito key is absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext1 = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext1);
        }

        // Uses the same instant transition and finish() as manual navigation, so each step
        // replaces the one before it.
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the dialog; no reference is kept, and the dialog is torn down
     * through its own buttons.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cancelar_alertImageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            Cancelar_alertImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The exit button marks the countdown cancelled, clears the whole task with
                    // finishAffinity() and then opens Clase6Nivel2Entreno8 from the application
                    // context.
                    isCanceled = true; // Marca la cuenta atrás como cancelada
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only when no subscription flag is set. Both listener callbacks are empty, so loading
     * and closing have no side effects here.
     */
    private void setUpBottomBanner() {
        final AdRequest  AdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(AdRequest);
        mBottomBanner.setAdListener( new AdListener(){
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so these lifecycle
        // calls are forwarded to it in both cases.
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
        // Destroys the banner after the superclass teardown, so it releases its resources when the
        // activity ends, including after the finish() calls in navigation.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
