/*
 * Runs one timed exercise of a superset workout: it shows the exercise title and a looping GIF,
 * counts down a fixed 35 seconds on a text view and a progress bar, and speaks cues through
 * TTSManager when the "voz" preference is on. Pause, info, share, close and back only raise the
 * isPaused flag, which the running CountDownTimer reads on its next tick to cancel itself. The
 * continue arrow builds a fresh timer from the saved timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume across visibility changes. When the countdown ends or an arrow
 * is pressed, the activity opens a pause screen and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

  
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name of the following exercise, spoken with the "pausa" prefix when moving forward to
     * Pause_11, whether by the right arrow or by the countdown ending.
     */
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any feature id never saved, so a fresh install is treated as unsubscribed
     * and shows the banner.
     */
    public boolean getSubscribeItemValueFromPref( String featureId) {

        return getPreferenceObject().getBoolean(featureId, false);
    }
    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref( String featureId, boolean newValue) {
        getPreferenceEditObject().putBoolean(featureId, newValue).commit();

    }


    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer's onTick; once true, the running timer calls cancel() on its next tick
     * instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left, refreshed on each live tick; the continue arrow restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes exactly once; it is
     * cleared before resuming so later starts don't repeat it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";
        ejercicioNext = getResources().getString(R.string.man_m7_18);

        // Final copies so the anonymous info listener can pass them as extras to the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView fondoClase = (ImageView)findViewById(R.id.image);
        fondoClase.setImageResource(R.drawable.clases_b_04);
        TextView tituloEjercicio = (TextView)findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Abre el stream de bytes para el gif
        try {
            // The GIF is read whole from assets into a byte array; any IOException is swallowed,
            // leaving the GIF view empty while the timer still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView fotoEjercicios = (ImageView)findViewById(R.id.ejer10);
        fotoEjercicios.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the timer stays stopped until the continue arrow is
                // pressed; returning from the detail screen does not resume it, because onStop
                // then finds isPaused already true.
                isPaused = true;
                Intent DetailsActivity =new Intent(MainActivity10.this, DetailActCls.class);
                DetailsActivity.putExtra("titulo",titulo);
                DetailsActivity.putExtra("desc",desc);
                DetailsActivity.putExtra("gif",gif);
                DetailsActivity.putExtra("video",video);
                startActivity(DetailsActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it sets the starting time and the divisor for the progress
        // value.
        String time = "35";
        duration = Integer.parseInt(time);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hide the banner if a subscription was purchased.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                /**
                 * Al clicar la flecha del ojo de cerradura vuelve a poner el tiempo desde
                 * donde lo dejaste parado.
                 */
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // Cancelling the previous timer first keeps two timers from writing to the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        // Pause and exit stop the timer through these flags. The timer cancels
                        // itself on its next tick, within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values under 350 ms give 0.
                            int progressStatus = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressStatus);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // The "voz" switch defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    // Spoken before the flag is raised; the timer keeps ticking for up to 100 ms
                    // until it sees isPaused.
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView ejercicioAnterior = (ImageView) findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are raised before leaving so the current timer stops on its next tick
                // rather than keep updating views of a finishing activity.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                  String next = getResources().getString(R.string.pausa);
                   String ejerName = ejercicioName;
                   // The spoken cue joins the "pausa" text directly with the current exercise
                   // name, with no separator added here.
                   ttsManager.initQueue(next+ejerName);
               }
                // The previous arrow leads to Pause_10, while the next arrow and the countdown end
                // both lead to Pause_11.
                Intent leftActivity = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(leftActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView ejercicioPosterior = (ImageView) findViewById(R.id.right);
        ejercicioPosterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioNext;
                    ttsManager.initQueue(next+ejerName);
               }
                Intent rightActivity = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(rightActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers leaving or dismissing; the timer is paused here either
                // way.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise and hands a plain-text store link to the system
                // chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar Properties
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress value drain from the opposite side
        // of the bar.
        progressBar.setRotation(180);

        // Timer text in seconds
        textView = (TextView) findViewById(R.id.timer);

        // Created near the end of onCreate; the speaking click handlers rely on it being set
        // before any user tap arrives.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, ticking every 100 ms; the text shows whole seconds by
        // integer division, so 34999 ms reads "34".
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressStatus = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressStatus);
                    timeRemaining = millisUntilFinished;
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
        gifImageView.startAnimation();
        // Reuses the continue arrow's handler, so resuming follows the same path as a manual
        // resume, starting from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; a timer already paused or cancelled by the user is
        // left as is, so it won't auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close dialog and pauses the timer.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside or the back key dismisses the dialog, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Stops the timer and opens the routine screen, then dismisses the dialog
                    // and finishes this activity.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; the exercise stays paused until the continue arrow is
                    // pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick leaves it at the value from up to 100 ms before the
        // end.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is turned off; it defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
           String ejerName = ejercicioNext;
          ttsManager.initQueue(next+ejerName);
        }

        // The transition animation is suppressed so moving between exercise and pause screens
        // looks seamless.
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    // Banner
    @Override
    public void onResume() {

        super.onResume();
        // The banner exists once onCreate has run, even when hidden, so it is paused, resumed and
        // destroyed with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Banner
    @Override
    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    // Banner
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Destroy the AdView
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
