/*
 * Runs a 60-second rest countdown before one exercise of a workout. It shows that exercise's
 * title, animated GIF and a progress bar, then opens the next exercise screen when time runs out.
 * The isPaused and isCanceled flags hold the paused state. Each button that stops the rest sets
 * them, and the running timer then cancels itself on its next tick, keeping the last remaining
 * time so the continue button can start a fresh timer from there. onStop and onStart use the same
 * path to freeze and resume the countdown when the screen leaves and returns to view. Subscription
 * flags in a private preferences file decide whether an ad banner is loaded, and the default
 * preferences switch the whistle and spoken cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref; the sound and voice settings come from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Device identifier passed to the ad request builder so that this device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    /**
     * Spoken when the left button goes back to the previous exercise; here it is read from the
     * same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button, and the
     * resume path in onStart, start a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only in that
     * case and a user's pause stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    //Banner nube
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //Banner nube
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenForced = 1;
        // 1 is the portrait orientation constant of ActivityInfo, so the screen stays upright
        // whatever the device rotation.
        setRequestedOrientation(screenForced);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.man_m6_3));
        ejercicioName = (getResources().getString(R.string.man_m6_3));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m6_3));
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if the file is missing or unreadable the
            // IOException is swallowed, and the view stays blank while the rest of the screen
            // still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView logo =  findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_b_16);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Setting isPaused only stops the countdown at its next tick, within about 100 ms. The
        // rest stays paused after returning from the detail screen until the continue button is
        // pressed, because onStop found it already paused and left resumeOnStart false.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Look up the AdView as a resource and load a request
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check for each subscription. If subscribed for a particular item, don't show ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(mBottomBanner.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(mBottomBanner.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(mBottomBanner.GONE);
                }
            }
        } else {
            // Ads are requested only when the monthly flag is false.
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; every progress computation below divides by duration * 10, so
        // changing it keeps the bar scaled to the full rest.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value shrink from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer; the product is computed in int and widened to
        // long.
        long millisInFuture = duration * 1000;

        final ImageView infoEjercicio = findViewById(R.id.buttonInfoClases);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(Pause_9.this);
            }
        });

        // Ticks every 100 ms. For example, at 30000 ms left the label shows 30 and progress is
        // 30000 / 600 = 50, half of the 100 shown at the start. When either flag is set, the tick
        // cancels the timer instead of updating, so timeRemaining keeps the last running value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The whistle and the spoken exercise name each default to on when the pito or voz
            // setting has never been stored. finishAffinity then closes this activity and those
            // below it in the task, so pressing back on the next exercise does not return to this
            // rest screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String msgName = ejercicioName;
                    ttsManager.initQueue(msgName);
                }
                progressBar.setProgress(0);
                Intent mainActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(mainActivity);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only pauses; the dialog's own close and continue buttons dismiss it
                // without restarting the timer.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the system share chooser with a plain-text store link; the
                // user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by replacing the timer with one built from timeRemaining. Any old timer
                // is cancelled first so two timers never tick at once. onStart also reaches this
                // listener through performClick, so the resume cue is spoken in that case too.
                if (sharedPref.getBoolean("voz", true)) {
                    String msgName = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(msgName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, if the countdown was paused at 42300 ms left, the new timer starts
                // at 42300 and its first update shows 42 and progress 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this handler follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msgName = ejercicioName;
                            ttsManager.initQueue(msgName);
                        }

                        progressBar.setProgress(0);

                        Intent mainActivity = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(mainActivity);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and flags the pause; the timer itself stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(sn);
                }
            }
        });

        final ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags keeps onStop, which runs as this screen leaves, from marking
                // the countdown for resuming. finish keeps earlier activities in the task, unlike
                // the timer's finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msgName = ejercicio0Name;
                    ttsManager.initQueue(msgName);
                }
                Intent clase = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(clase);
                overridePendingTransition(0,0);
                finish();
            }
        });

        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens the same next screen the timer would,
                // with no whistle, announcing the exercise name if voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msgName = ejercicioName;
                    ttsManager.initQueue(msgName);
                }
                Intent clase = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(clase);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF animates again after onStop stopped
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener so the same timer rebuild, animation
            // restart and voice cue apply.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is frozen and flagged for resuming; a user pause
        // or a cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops the timer at once instead of waiting for the next tick to see
            // the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so creating an instance does
     * all the work and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so pressing back or touching outside dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any later tick or onStop from treating the countdown as
                    // running; the activity then finishes and the routine's class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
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

    // Load an ad into the AdMob banner view.
    private void setUpBottomBanner() {

        // Load Test Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load an ad into the AdMob banner view.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed()
            {

            }
        });
    }

    /**
     * The banner is looked up in onCreate whether or not it is shown, so a hidden banner still
     * receives these resume, pause and destroy calls in step with the activity.
     */
    public void onResume() {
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
}
