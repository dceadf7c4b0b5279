/*
 * Runs the ten-second "get ready" rest screen shown before the exercise that MainActivity23 opens,
 * inside a giant-set routine. onCreate loads the exercise's text and animation, decides whether to
 * show the banner ad, and starts a countdown. On each tick the countdown writes the seconds, the
 * progress and the remaining time into shared fields. Every control that leaves or pauses the
 * screen sets isPaused or isCanceled, and the running timer cancels itself on its next tick when
 * it sees either flag. Continuing builds a new timer from timeRemaining. When a timer finishes, it
 * moves on to MainActivity23 and clears the task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * ejercicio0Name is the previous exercise's name, spoken only when the user steps back with
     * the left arrow; the other four describe the upcoming exercise and are also sent to the
     * detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Subscription flags live in their own private file, PREF_FILE, separate from the default
     * preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a user with no stored subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(str, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String str, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(str, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Resolved in onCreate because resources are only reachable once the activity is attached.
        ejercicio0Name = getResources().getString(R.string.man_m3_16);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen keeps an empty
        // animation view; the later start and stop calls still run on it.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies are captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, resumeOnStart stays false and the timer stays paused on return
                // until the user taps continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; the inner checks only hide it
        // again. With the monthly flag false, an ad is requested.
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

        // Rest length in seconds; the same value scales both the timer length and the progress
        // formula.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation makes the bar drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For example, 10 s becomes 10000 ms.
        int tToMs = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_23.this);
            }
        });

        countDownTimer = new CountDownTimer(tToMs, 100) {  // ticks every 100 ms
            public void onTick(long millisUntilFinished) {
                // The timer is never stopped directly by the controls; they only set flags, and
                // the tick that follows cancels it, so at most one tick can run after a pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9500 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // This gives a percentage of the full duration: with duration 10, 7300 ms /
                    // 100 = 73. A resumed timer uses the same formula, so the bar continues from
                    // where it stopped.
                    int progress = (int) ( millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // The last ticked value is what continue restarts from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true when the user never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that is about to start.
                    String siguienteEjer = ejercicioName;

                    ttsManager.initQueue(siguienteEjer);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and every activity below it in the task, so
                // back from the exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Constructing the helper shows the dialog at once; the returned object itself is
                // not needed.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                // The countdown stays paused after the dialog is dismissed; only the continue
                // button restarts it.
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Resuming also runs when onStart performs a click on this button, so the resume
                // phrase is spoken after returning from the background too.
                if (sharedPref.getBoolean("voz", true)) {
                    String atras = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(atras);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled so the new one starts from the last
                // tick's value.
                long tRemaining = timeRemaining;

                // Cancelling first keeps two timers from ticking into the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This copy repeats the first timer's tick and finish logic. Changes to the
                // countdown behaviour have to be made in both places.
                countDownTimer = new CountDownTimer(tRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguienteEjer = ejercicioName;

                            ttsManager.initQueue(siguienteEjer);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                // isCanceled keeps onStop from scheduling an automatic resume while this screen is
                // leaving.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String namePrevious = ejercicio0Name;

                    ttsManager.initQueue(namePrevious);
                }

                // finish() closes only this screen, unlike the countdown's finishAffinity, so
                // earlier activities stay in the task.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                // Skipping ahead jumps to the same screen the countdown would open at zero,
                // without waiting.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nameNext = ejercicioName;

                    ttsManager.initQueue(nameNext);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Set only by onStop when the countdown was running, so a countdown the user paused stays
        // paused when the app comes back.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // countDownTimer is set in onCreate, so it exists here. Only a running countdown is
        // stopped and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it pauses the countdown and asks for confirmation through
        // the dialog.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_23.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor. It reads and writes the
     * activity's flags and does not restart the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the dialog layout's own shape is drawn.
            ColorDrawable colorDrawable = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss; the countdown stays
            // paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Marking the countdown as cancelled stops it on its next tick and keeps
                    // onStop from setting resumeOnStart.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Shared between onCreate's listeners, both timers and the lifecycle methods. isPaused means
     * stopped but resumable; isCanceled means the screen is leaving.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, and 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop and consumed once by onStart to restart a countdown that the system
     * interrupted.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // The request is tagged with the test-device id from DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad does not affect the countdown.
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

        // The banner is only looked up in onCreate. Each lifecycle forward checks it for null
        // before use.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausing the ad view is separate from the countdown; onStop handles the timer.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad view together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
