/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title, an animated GIF read from assets, a progress bar and the seconds left. The
 * flags isPaused and isCanceled and the value timeRemaining are shared by every timer tick, so the
 * pause, info, share, close and navigation handlers only set flags, and the running timer cancels
 * itself on its next tick. Resuming builds a fresh timer from timeRemaining. When a timer
 * finishes, optional sound and speech cues play and MainActivity16 is started, while the side
 * arrows jump to MainActivity15 or MainActivity16 at once. A banner ad is set up unless a stored
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default preferences that hold the "pito" and "voz" settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Title of the exercise that follows this pause; it is shown, passed to the detail screen, and
     * spoken when the countdown ends or the right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title spoken when the left arrow returns to MainActivity15.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * Every handler that leaves or freezes the screen sets this; a tick that sees it true cancels
     * its own timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when the activity is being left for good, so onStop does not mark the timer for
     * resumption.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; it stays 0 until the first
     * such tick and is the starting value for any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True when onStop froze a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the value is stored by the time this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_3);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        // Asset file name; an IOException while opening it leaves the GIF view without content,
        // and setup continues.
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        ImageView ejercicios = findViewById(R.id.ejer16);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagenBolitas = (ImageView) findViewById(R.id.image);
        imagenBolitas.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen only pauses; the timer is not resumed on return because onStop
        // then finds isPaused already set, so the user must tap the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_16.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(LinearLayout.GONE);

        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_16.this);
        // Pause length in seconds; all timing below derives from it.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so as the progress value falls the filled part recedes toward the
        // other end of the bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        // Computed in int arithmetic and then widened, so 60 s gives 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is frozen before the dialog object is built.
                DialogInfoClase9Entreno9 dialog = new DialogInfoClase9Entreno9(Pause_16.this);
            }
        });

        /*COUNT*/
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining ms to 0–100 of the full pause: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0. The
                    // seconds text truncates, so 59999 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by letting the next tick cancel the timer, so timeRemaining
                    // keeps the value from the tick before the pause.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both cues default to on when the user never changed the "pito" or "voz" setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent ejercicio = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(ejercicio);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity16 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogCerrarRutina shows the dialog at once; the countdown is
                // frozen while it is open and stays frozen after Continuar dismisses it.
                new DialogCerrarRutina(Pause_16.this);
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

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Sends the app's store listing as plain text through the system chooser.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken before resuming; this handler is also reached from onStart via
                // performClick after the app returns from the background.
                if (sharedPref.getBoolean("voz", true)) {
                    String sweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sweiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared first, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false;

                long remainingTime = timeRemaining;

                /*RESUME*/
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once when
                    // continue is tapped while the countdown is still running; in that case the
                    // countdown restarts from the last recorded tick, losing at most about 100 ms.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 60 s, so the bar continues from where it
                            // stopped; for example, 25000 ms left gives 41.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Ends the same way as the first timer: the cues play, then MainActivity16
                    // starts and this activity closes with finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent ejercicio1 = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(ejercicio1);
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
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, within
                // about 100 ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String spausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop from scheduling a resume while this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion0 = ejercicio0Name;
                    ttsManager.initQueue(instruccion0);
                }

                Intent left = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity, so earlier activities in the task stay.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String instruccion0 = ejercicioName;
                    ttsManager.initQueue(instruccion0);
                }

                Intent right = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before performClick so the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resumption; one the user already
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

        // Back never leaves directly; it opens the confirm dialog and freezes the countdown, like
        // the close button.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ad lifecycle calls are forwarded even when a subscription has hidden the banner.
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
     * Creating an instance builds, wires and shows a cancelable dialog with no title; callers keep
     * no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown as cancelled so any pending tick stops it and onStop
                    // does not schedule a resume.
                    isCanceled = true;

                    // finish() only marks the activity for finishing, so the startActivity call
                    // after it still takes effect.
                    finish();
                    Intent volveratras = new Intent(getApplicationContext(), Clase10ActivityEntreno20.class);
                    startActivity(volveratras);
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //show dialog on screen
            dialog.show();
        }
    } //CLASS
}
