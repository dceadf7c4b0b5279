/*
 * Runs one timed exercise screen of a workout: it shows the exercise name and a GIF loaded from
 * assets, then counts down 35 seconds with a text timer and a progress bar. Pausing actions only
 * set isPaused; the running CountDownTimer sees the flag on its next tick and cancels itself,
 * while timeRemaining keeps the last ticked value. The resume button then starts a fresh timer
 * from that value, and onStop/onStart reuse that button to pause and resume across visibility
 * changes. When the countdown ends or the user skips, it can whistle and speak the next exercise,
 * then opens Pause_13; going back opens Pause_12 and the exit dialog returns to
 * Clase12ActivityEntreno15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Same file name that getPreferenceObject and getPreferenceEditObject pass as a literal; it
     * holds the subscription flags, not the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set when the screen is being left (back, skip, exit dialog); only the resume button clears
     * it, and while it is set onStop does not arm resumeOnStart.
     */
    private boolean isCanceled;
    /**
     * Read by every tick; once true, the live timer cancels itself within one 100 ms interval, so
     * pausing never calls cancel directly.
     */
    private boolean isPaused;
    /**
     * Length of the exercise in seconds; it sets the first timer's start value and the divisor for
     * progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left as of the last unpaused tick, and the start value for each resumed timer;
     * it stays 0 until the first tick runs.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, so onStart resumes the countdown only after an
     * automatic pause, not after a user pause.
     */
    private boolean resumeOnStart;
    private GifImageView gifImageView;

    public MainActivity12() {
        this.ttsManager = null;
        this.isPaused = false;
        this.isCanceled = false;
        this.timeRemaining = 0L;
    }

    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences prfs = this.getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return prfs.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return this.getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        this.getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Views, preferences and the TTS manager are all set up before the timer starts at the end,
     * because the tick and finish callbacks use textView, progressBar, sharedPref and ttsManager.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = this.getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";
        ejercicioNext = this.getResources().getString(R.string.barra_m3_20);
        ImageView imagenPrincipal = findViewById(R.id.image);
        imagenPrincipal.setImageResource(R.drawable.clases_b_09);
        TextView textoPrincipal = findViewById(R.id.titulo);
        textoPrincipal.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            final InputStream inputStream = this.getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (final IOException e) {
        }
        // Final copies let the anonymous info listener capture the exercise values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = findViewById(R.id.ejer12);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Opening the detail screen stops the animation and pauses the countdown; the four values
        // go as extras under these keys.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity12.this.startActivity(intent);
            }
        });
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer starts at 35000 ms.
        this.duration = Integer.parseInt("35");
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity12.this);
            }
        });
        this.mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
        } else {
            this.setUpBottomBanner();
        }
        // Resume button, also triggered from onStart through performClick.
        ImageView weidquiepause = this.findViewById(R.id.continuar);
        weidquiepause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                MainActivity12.this.isPaused = false;
                MainActivity12.this.isCanceled = false;
                // Resuming cancels the live timer and starts a new one from the saved remainder.
                long timeRemaining = MainActivity12.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = (new CountDownTimer(timeRemaining, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!MainActivity12.this.isPaused && !MainActivity12.this.isCanceled) {
                            // Integer division truncates, so 34999 ms left shows "34".
                            MainActivity12.this.textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // percentage of the full duration still remaining
                            int progress = (int) (millisUntilFinished / (long) (MainActivity12.this.duration * 10));
                            MainActivity12.this.progressBar.setProgress(progress);
                            MainActivity12.this.timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }

                    }

                    public void onFinish() {
                        MainActivity12.this.onCountdownFinish();
                    }
                }).start();
                // Voice prompts default to on when the "voz" setting has never been saved.
                if (MainActivity12.this.sharedPref.getBoolean("voz", true)) {
                    String resume_text = MainActivity12.this.getResources().getString(R.string.sn_weiter);
                    MainActivity12.this.ttsManager.initQueue(resume_text);
                }

            }
        });
        // Pause only sets the flag and speaks; the timer stops itself on its next tick and keeps
        // timeRemaining for resume.
        ImageView weiderpause = this.findViewById(R.id.pausa);
        weiderpause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (MainActivity12.this.sharedPref.getBoolean("voz", true)) {
                    String pause_text = MainActivity12.this.getResources().getString(R.string.sn_pause);
                    MainActivity12.this.ttsManager.initQueue(pause_text);
                }

                MainActivity12.this.isPaused = true;
            }
        });
        // Setting isCanceled as well as isPaused stops the timer from reaching onFinish, and keeps
        // onStop from scheduling a resume before finish takes effect.
        final ImageView btnBack = this.findViewById(R.id.left);
        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainActivity12.this.isPaused = true;
                MainActivity12.this.isCanceled = true;
                if (MainActivity12.this.sharedPref.getBoolean("voz", true)) {
                    String nextExercise = MainActivity12.this.getResources().getString(R.string.pausa);
                    String ejerciciosNombres = MainActivity12.this.ejercicioName;
                    // The spoken text is the pause string followed directly by this exercise's
                    // name.
                    nextExercise = nextExercise + ejerciciosNombres;
                    MainActivity12.this.ttsManager.initQueue(nextExercise);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(intent);
                MainActivity12.this.overridePendingTransition(0, 0);
                // finish removes this screen, so returning from Pause_12 does not land back on the
                // stopped timer.
                MainActivity12.this.finish();
            }
        });
        final ImageView btnSkip = this.findViewById(R.id.right);
        btnSkip.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainActivity12.this.isPaused = true;
                MainActivity12.this.isCanceled = true;
                if (MainActivity12.this.sharedPref.getBoolean("voz", true)) {
                    String nextExercise = MainActivity12.this.getResources().getString(R.string.pausa);
                    String ejerciciosNombres = MainActivity12.this.ejercicioNext;
                    // Skip announces the following exercise (ejercicioNext), the same text
                    // onCountdownFinish speaks.
                    nextExercise = nextExercise + ejerciciosNombres;
                    MainActivity12.this.ttsManager.initQueue(nextExercise);
                }

                // Skip goes to the same Pause_13 screen as a normal finish.
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(i);
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });
        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown stays paused
                // whichever button closes it.
                new MainActivity12.DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareBtn = this.findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system share chooser with the store link as plain text; leaving for
                // the chooser pauses the countdown first.
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity12.this.startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        this.progressBar = this.findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it draw from the opposite side as its value falls from
        // 100 to 0.
        this.progressBar.setRotation(180.0F);
        this.textView = this.findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // This local shadows the field; it holds the full duration, 35 * 1000 = 35000 ms.
        long timeRemaining = (long) (this.duration * 1000);
        countDownTimer = (new CountDownTimer(timeRemaining, 100L) {
            public void onTick(long millisUntilFinished) {
                if (!MainActivity12.this.isPaused && !MainActivity12.this.isCanceled) {
                    // Same tick logic as the resume timer: show whole seconds, update progress and
                    // save the remainder while running, otherwise cancel.
                    MainActivity12.this.textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // percentage of the full duration still remaining
                    int progress = (int) (millisUntilFinished / (long) (MainActivity12.this.duration * 10));
                    MainActivity12.this.progressBar.setProgress(progress);
                    MainActivity12.this.timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            public void onFinish() {
                MainActivity12.this.onCountdownFinish();
            }
        }).start();
    }

    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the resume button's listener restarts the timer from timeRemaining and
            // clears both flags.
            findViewById(R.id.continuar).performClick();
        }

    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for automatic resume; one the user
        // already paused stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick may arrive to see the flag while the activity is
            // not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    /**
     * super is not called, so the back key opens the exit dialog instead of closing the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer counts down to zero without seeing isPaused or isCanceled on its
     * ticks.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" setting has never been saved.
        if (this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (this.sharedPref.getBoolean("voz", true)) {
            String nextExercise = this.getResources().getString(R.string.pausa);
            String ejerciciosNombres = this.ejercicioNext;
            nextExercise = nextExercise + ejerciciosNombres;
            this.ttsManager.initQueue(nextExercise);
        }

        Intent intent = new Intent(this, Pause_13.class);
        this.startActivity(intent);
        this.overridePendingTransition(0, 0);
        // Finishing here keeps this exercise off the back stack once the rest screen opens.
        this.finish();
    }

    /**
     * Builds a request with this device registered as a test device and loads the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    /**
     * Exit confirmation dialog; the constructor builds, wires and shows it, and no reference to
     * the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch also dismisses it, leaving the countdown
            // paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button cont = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any remaining tick from finishing the countdown and keeps
                    // onStop from arming resumeOnStart.
                    MainActivity12.this.isCanceled = true;
                    Intent intent = new Intent(MainActivity12.this.getApplicationContext(), Clase12ActivityEntreno15.class);
                    MainActivity12.this.startActivity(intent);

                    dialog.dismiss();
                    // finish is the enclosing activity's, so the workout screen closes along with
                    // the dialog.
                    finish();
                }
            });

            cont.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // Only dismisses; isPaused stays true, so the countdown stays stopped until
                    // the resume button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * onResume, onPause and onDestroy pass the activity lifecycle to the banner view; the null
     * checks keep them from failing if the view is absent.
     */
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }

    }
}
