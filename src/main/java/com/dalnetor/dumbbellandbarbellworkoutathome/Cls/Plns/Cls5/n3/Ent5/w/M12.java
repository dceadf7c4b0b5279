/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 50 seconds with a seconds label and a progress bar, and
 * then moves on to the next screen. All controls share one CountDownTimer through the isPaused,
 * isCanceled and timeRemaining fields. Pausing only raises a flag that makes the next tick cancel
 * the timer, while continuing replaces the timer with a new one started from the last saved
 * remainder. Voice prompts and a whistle follow the default preferences, and subscription flags
 * kept in a separate preference file decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Created and initialised near the end of onCreate, and every handler that speaks calls it, so
     * those handlers rely on onCreate having finished.
     */
    private TTSManager ttsManager = null;
    /**
     * Raised by any control that halts the exercise. The running timer checks it on each tick and
     * cancels itself, so a pause takes effect at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is left through navigation or the exit dialog. Like isPaused, it
     * stops the timer at its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active. The continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It is also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this named file, opened with mode 0. The voice and whistle
     * switches are kept apart, in the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and raising isPaused halts the countdown while the info dialog
                // is shown. Nothing in this handler resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(M12.this);
            }
        });

        // Fixed content for this screen: the name, description, asset GIF, video id, and the name
        // of the following exercise, which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. If it cannot be opened
        // or read, the exception is swallowed and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise's title, description, GIF asset name and
                // video id as extras.
                Intent detail = new Intent(M12.this, DetailActCls.class);
                detail.putExtra("titulo", title);
                detail.putExtra("desc", desc);
                detail.putExtra("gif",gifName);
                detail.putExtra("video", videoId);
                startActivity(detail);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, and both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerExercise = "50";
        // Gives 50 seconds, so the first timer runs 50 × 1000 = 50000 ms.
        duration = Integer.parseInt(timerExercise);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses between hiding the banner and loading an ad. The two inner
        // checks can only repeat the hide, so with just a biyearly or yearly flag set, an ad still
        // loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before restarting, so the new timer's ticks are not cancelled
                // straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar el CountDownTimer desde el tiempo guardado cada vez que se presiona el botón
                if (countDownTimer != null) {
                    // Cancelling first keeps a single timer alive, so repeated presses cannot
                    // leave two counters that both reach onCountdownFinish.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining. For example, a pause at 32400 ms
                // resumes showing 32 with progress 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress = millis / (duration × 10), which is millis / 500 for 50 s,
                            // so it falls from 100 at the start to 0. For example, 25000 ms left
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo actual
                        } else {
                            cancel(); // Detener el contador si se activan isPaused o isCanceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken only when the "voz" switch is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String notificacionTXT = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(notificacionTXT);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause prompt is queued before isPaused is raised, and the timer itself stops
                // at its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String notificacionTXT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(notificacionTXT);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving, so the old timer stops at its next tick
                // rather than running on to onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String notificacionNext = getResources().getString(R.string.pausa);
                    // The spoken prompt carries this exercise's own name.
                    notificacionNext += ejercicioName;
                    ttsManager.initQueue(notificacionNext);
                }

                // No transition animation, and finish() replaces this screen instead of stacking
                // it.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String notificacionNext = getResources().getString(R.string.pausa);
                    notificacionNext += ejercicioNext;
                    ttsManager.initQueue(notificacionNext);
                }


                // Same target as when the countdown ends on its own.
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses. Its continue and close buttons only
                // dismiss the dialog, so the user resumes with the continue button.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text link to the app's store page through a chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M12.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // Must run before any button that speaks is pressed, because those handlers call initQueue
        // on this manager.
        ttsManager.init(M12.this);

        // Configurar el temporizador inicial
        long timerValue = duration * 1000;
        // Same tick logic as the continue button's timer. The 100 ms interval keeps the pause
        // check responsive.
        countDownTimer = new CountDownTimer(timerValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 49999 ms displays 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el contador si se activan isPaused o isCanceled
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, since onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue rebuilds the timer from timeRemaining, clears both flags and
            // speaks the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is paused here and marked for resuming. A countdown the user had
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed, so creating an instance is
     * enough.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside tap simply dismisses the dialog, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer, and finishAffinity clears this task's activities
                    // before C5N3E5 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E5.class));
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

    /**
     * Reached only when a timer runs out while active. It resets the bar, plays the whistle and
     * speaks the next exercise if each is switched on, then replaces this screen with P13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String notificacionNext = getResources().getString(R.string.pausa);
            notificacionNext += ejercicioNext;
            ttsManager.initQueue(notificacionNext);
        }

        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers a test device id and loads it into the banner. The attached
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        String deviceTest1 = "YOUR_TEST_DEVICE_ID";
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(deviceTest1).build();
        mBottomBanner.loadAd(adRequest1);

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
        super.onResume();
        // Forwards the activity lifecycle to the ad view, so it resumes, pauses and is destroyed
        // along with this screen.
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
