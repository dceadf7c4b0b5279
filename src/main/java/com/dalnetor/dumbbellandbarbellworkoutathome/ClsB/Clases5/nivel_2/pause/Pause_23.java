/*
 * Runs a 70-second rest countdown inside a workout sequence, showing the next exercise's title and
 * looping GIF; at zero it plays a whistle and speaks the exercise name (each gated by a
 * preference), then opens MainActivity23. Pause, info, detail, share, close and back all set
 * isPaused, and the running CountDownTimer cancels itself on its next tick when it sees that flag.
 * The continue button replaces it with a new timer started from timeRemaining, the value of the
 * last running tick. The left and right arrows set isCanceled and jump to MainActivity22 or
 * MainActivity23 at once. onStop and onStart use resumeOnStart to freeze and then restart a
 * countdown that was running when the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity  {

    /**
     * ejercicio0Name is only spoken when moving back with the left arrow; ejercicioName is the
     * title and is spoken on finish or skip; the description, GIF and video values are passed to
     * the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Holds the subscription booleans read below, separate from the default preferences that hold
     * the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Only used by setUpBottomBanner, as the device passed to addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and the application context is used so the same file is read
        // from any screen.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call opens a new editor, so every save starts from a fresh edit.
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never stored reads as false, so the banner is shown until a subscription flag is
        // written.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Total pause in seconds; it also scales the progress divisor in both timers.
     */
    private int duration ;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every interruption; running timers check it on each tick and cancel themselves when
     * it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, so neither a tick nor
     * onStop treats the countdown as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed only by onStop when it interrupts a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and start a second
        // 70-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m8_20);
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        final TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory; an IOException is swallowed and the rest of
            // setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicioSuper = findViewById(R.id.ejer23);
        ejercicioSuper.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN fills the icon's shape with colorRojo.
        ejercicioSuper.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView ejercicioIma = findViewById(R.id.image);
        ejercicioIma.setImageResource(R.drawable.clases_b_05);

        LinearLayout undoButton = findViewById(R.id.info);
        // Final copies captured by the detail-screen listener.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String vid = ejercicioVideo;
        undoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing before opening the detail screen keeps the countdown frozen while it is
                // shown. Only the play button starts counting again.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo",  title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", vid);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, a different store from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar=findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's filled part is drawn from the opposite end.
        progressBar.setRotation(180);
        textView=findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70,000 ms, well within int range before widening to long.
        final long timeInMilliseconds = duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused after the dialog closes, until play is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet infoSuper = new DialogInfoSuperSet(Pause_23.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect at most one tick after isPaused is set.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 69,950 ms shows 69.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the pause still left
                    int progress =(int)(millisUntilFinished / (duration * 10));
                    // With duration 70 the divisor is 700, so 35,000 ms left gives 50 and 69,950
                    // ms gives 99.
                    progressBar.setProgress(progress);
                    // Only running ticks update this, so the play button resumes from the last
                    // displayed second.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself from inside its own tick; timeRemaining keeps the
                    // previous running value.
                    cancel();
                }
            }
            public void onFinish() {
                // Both "pito" and "voz" count as on when never set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String textText = ejercicioName;
                    ttsManager.initQueue(textText);
                }

                // Cleared because the last tick can leave a small nonzero value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its affinity
                // in the task, so the next exercise screen is not stacked on this pause.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it immediately.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already set when the chooser covers this screen, onStop does
                // not arm resumeOnStart, and the countdown stays stopped on return until play is
                // tapped.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken cue runs before the new timer starts.
                if (sharedPref.getBoolean("voz", true)){
                    String textText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This is the value from the last running tick. If play is tapped before any
                // tick has run, it is 0.
                long remain = timeRemaining;
                // Cancelling first keeps two timers from updating the views together when play is
                // tapped while one is still running; a paused timer has already cancelled itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts only the remaining time, while progress still divides by
                // the full duration, so 35,000 ms remaining shows 50 again and the bar continues
                // from the same level.
                countDownTimer = new CountDownTimer(remain, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&& !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress =(int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Repeats the first timer's finish steps; a change to one must be made in the
                    // other.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textText = ejercicioName;
                            ttsManager.initQueue(textText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textText);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the timer cancel on its next tick and keeps onStop from
                // arming a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textText = ejercicio0Name;
                    ttsManager.initQueue(textText);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView skip = findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textText = ejercicioName;
                    ttsManager.initQueue(textText);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Same as the left arrow but forward; finish leaves earlier activities in place.
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even while the countdown is paused. The pause flags
        // A countdown that onStop paused is resumed here through continue.
        gifImageView.startAnimation();
        // False on the first start after onCreate, since only onStop sets it.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so the spoken cue and a new timer from
            // timeRemaining follow exactly as if play were tapped.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown arms the resume; one the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, so nothing ticks while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only the dialog's exit
        // button leaves.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, and the instance itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch also dismisses it, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                // Dismissing leaves isPaused set, so the timer stays stopped until play is
                // tapped.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Set before finish so the coming onStop does not arm resumeOnStart.
                    isCanceled = true;
                    finish();
                    // finish only marks this activity to close, so starting the class screen
                    // afterwards still works.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; play must be tapped to restart the
                    // countdown.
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
        // Both callbacks are empty, so load and close events cause no action here.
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
        // For subscribers the banner is only hidden, not removed, so these lifecycle calls still
        // reach it.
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
