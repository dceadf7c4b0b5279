/*
 * Runs a 70-second countdown before opening MainActivity16. onCreate fills the screen with that
 * exercise's title, GIF and details, shows or hides a banner ad based on stored subscription
 * flags, and starts a CountDownTimer whose ticks update a text counter and a progress bar. The
 * timer and the click handlers share isPaused, isCanceled and timeRemaining. Pausing only sets a
 * flag, and the continue handler cancels the old timer and builds a new one from timeRemaining.
 * onStop and onStart use resumeOnStart to pause a running countdown when the screen leaves view
 * and to resume it on return. When a timer finishes, it plays a whistle and speaks the exercise
 * name if the preferences allow, then opens MainActivity16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences in sharedPref, which hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is spoken when going back to MainActivity15. ejercicioName is shown as the
     * title and spoken before MainActivity16 opens. ejercicioGif names an asset file and is also
     * passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the base of the divisor that turns remaining
     * milliseconds into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Setting either flag stops the timer on its next tick, not at once; continue and onStop also
     * cancel it through countDownTimer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a tick that was not paused. The continue handler restarts
     * from this value, and it stays 0 until a tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was running. As a result, onStart resumes
     * countdowns the system interrupted but not ones the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject () {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext ().getSharedPreferences (PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext ().getSharedPreferences (PREF_FILE, 0);
        return pref.edit ();
    }
    public boolean getSubscribeItemValueFromPref (String itemName) {
        // A missing key reads as false, so an install with no stored flags counts as not
        // subscribed.
        return getPreferenceObject ().getBoolean (itemName, false);
    }
    public void saveSubscribeItemValueToPref (String itemName, boolean itemValue) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject ().putBoolean (itemName, itemValue).commit ();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources ().getString (R.string.barra_m7_16);
        ejercicioName = getResources ().getString (R.string.barra_m7_12);
        ejercicioDesc = getResources ().getString (R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        // Title
        TextView title = (TextView) findViewById (R.id.titulo);
        title.setText (ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById (R.id.gifImageView);
        try {
            // Reads the whole asset into memory. If the asset cannot be opened, the IOException is
            // dropped and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray (getAssets ().open (ejercicioGif));
            gifImageView.setBytes (bytes);
            gifImageView.startAnimation ();
        } catch (IOException ignored) {
        }

        //Iconos
        ImageView ejercicios = findViewById (R.id.ejer16);
        ejercicios.setImageResource (R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with colorRojo while keeping its alpha shape.
        ejercicios.setColorFilter (ContextCompat.getColor (getApplicationContext (), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById (R.id.image);
        image.setImageResource (R.drawable.clases_b_04);

        //Detail
        String title_info = ejercicioName;
        String desc_info = ejercicioDesc;
        String gif_info = ejercicioGif;
        String video_info = ejercicioVideo;
        final LinearLayout detail = findViewById (R.id.info);
        // Opening the detail screen pauses the countdown. On return it stays paused until continue
        // is pressed, because onStop saw isPaused set and left resumeOnStart false.
        detail.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;
                Intent intent = new Intent (Pause_16.this, DetailActCls.class);
                intent.putExtra ("titulo", title_info);
                intent.putExtra ("desc", desc_info);
                intent.putExtra ("gif", gif_info);
                intent.putExtra ("video", video_info);
                startActivity (intent);
            }
        });

        //Anuncios
        mBottomBanner = findViewById (R.id.av_bottom_banner);
        //Remove Ad if subscribed
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility (View.GONE);
        } else {
            if (getSubscribeItemValueFromPref (SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility (View.GONE);
            } else {
                if (getSubscribeItemValueFromPref (SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility (View.GONE);
                } else {
                    setUpBottomBanner ();
                }
            }
        }

        TextView textPause = findViewById (R.id.textPausa);
        textPause.setText (R.string.preparate);
        // The sound ("pito") and voice ("voz") switches come from the default preferences, and
        // both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        duration = Integer.parseInt ("70");
        progressBar = findViewById (R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored relative to its layout.
        progressBar.setRotation (180);
        textView = findViewById (R.id.timer);
        ttsManager = new TTSManager ();
        // Initialised here, before any handler or onFinish queues speech through it.
        ttsManager.init (this);

        //CounterDown
        long miliseconds = duration * 1000;

        //Information
        ImageView detalles = findViewById (R.id.buttonInfoClases);
        detalles.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                isPaused = true;
                // The info dialog pauses the countdown the same way, and nothing in this handler
                // unpauses it.
                new DialogInfoGiantSet (Pause_16.this);
            }
        });

        // The first timer. It cancels itself from onTick once a flag is set, and continue and
        // onStop cancel it through countDownTimer; a cancelled timer never reaches onFinish.
        countDownTimer = new CountDownTimer (miliseconds, 100) {
            @Override
            public void onTick (long millisUntilFinished) {
                // Check if timer should be paused or canceled
                if (isPaused || isCanceled) {
                    // If the timer is paused or canceled, cancel the current timer
                    cancel ();
                } else {
                    // Show the remaining time
                    textView.setText (String.valueOf (millisUntilFinished / 1000));
                    // duration * 10 is 700, so 70000 ms gives 100, 35000 ms gives 50 and 699 ms
                    // gives 0; the bar shows the percentage of time left. The seconds text above
                    // truncates, so 69999 ms shows 69.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish () {
                // The preferences are read when the timer finishes, so changing a switch during
                // the countdown still takes effect.
                if (sharedPref.getBoolean ("pito", true)) {
                    SoundPool.playWhistle (getApplicationContext ());
                }
                if (sharedPref.getBoolean ("voz", true)) {
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue (ejercicioSiguiente);
                }
                progressBar.setProgress (0);
                Intent startEj = new Intent (Pause_16.this, MainActivity16.class);
                startActivity (startEj); //Start Ejercicio
                overridePendingTransition (0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so going back from MainActivity16 does not return to this
                // countdown.
                finishAffinity ();
            }
        }.start ();

        //Cerrar Rutina
        ImageView close = findViewById (R.id.buttonClose);
        close.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The dialog opens and the countdown pauses. Leaving the dialog through its close
                // icon or continue button keeps the countdown paused.
                new DialogCerrarRutina (Pause_16.this);
                gifImageView.stopAnimation ();
                isPaused = true;
            }
        });

        //Share Exercise
        ImageView share = findViewById (R.id.buttonShare);
        share.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                // Sharing also pauses, so the countdown is still paused when the chooser returns
                // here.
                isPaused = true;
                Intent sendIntent = new Intent ();
                sendIntent.setAction (Intent.ACTION_SEND);
                sendIntent.putExtra (Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType ("text/plain");
                startActivity (Intent.createChooser (sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView resume = findViewById (R.id.continuar);
        resume.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // onStart also reaches this handler through performClick, so an automatic resume
                // speaks the resume phrase too when voice is on.
                if (sharedPref.getBoolean ("voz", true)) {
                    String ejercicioSiguiente = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (ejercicioSiguiente);
                }
                gifImageView.startAnimation ();
                isPaused = false;
                isCanceled = false;

                // Resume the timer from where it was paused
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking against the same
                    // flags and fields. After a pause, that timer may already have cancelled
                    // itself.
                    countDownTimer.cancel ();
                }
                countDownTimer = new CountDownTimer (millisInFuture, 100) {
                    public void onTick (long millisUntilFinished) {
                        // Check if timer should be paused or canceled
                        if (isPaused || isCanceled) {
                            // If the timer is paused or canceled, cancel the current timer
                            cancel ();
                        } else {
                            // Show the remaining time
                            textView.setText (String.valueOf (millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same sequence as the first timer's onFinish: whistle, spoken name, then
                    // MainActivity16 with the task's lower activities finished.
                    public void onFinish () {
                        //Text to Speech
                        if (sharedPref.getBoolean ("pito", true)) {
                            SoundPool.playWhistle (getApplicationContext ());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioSiguiente = ejercicioName;
                            ttsManager.initQueue (ejercicioSiguiente);
                        }
                        progressBar.setProgress (0);
                        Intent siguiente = new Intent (Pause_16.this, MainActivity16.class);
                        startActivity (siguiente); //Start Ejercicio
                        overridePendingTransition (0, 0);
                        finishAffinity ();
                    }
                }.start ();
            }
        });

        //Pausa
        ImageView pause = findViewById (R.id.pausa);
        pause.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                gifImageView.stopAnimation ();
                // This only sets the flag. The timer stops at its next tick, and timeRemaining
                // keeps the value from the last tick that was not paused.
                isPaused = true;
                //Text to Speech
                if (sharedPref.getBoolean ("voz", true)) {
                    String ejercicioSiguiente = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (ejercicioSiguiente);
                }
            }
        });

        //Atrás
        ImageView left = findViewById (R.id.left);
        left.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop, which runs as this activity leaves,
                // from scheduling a resume.
                isCanceled = true;
                //Text to Speech
                if (sharedPref.getBoolean ("voz", true)) {
                    String ejercicioActual = ejercicio0Name;
                    ttsManager.initQueue (ejercicioActual);
                }
                Intent back = new Intent (Pause_16.this, MainActivity15.class);
                startActivity (back);
                overridePendingTransition (0, 0);
                // finish rather than finishAffinity, so the activities below this one stay in the
                // task.
                finish ();
            }
        });

        // Siguiente
        ImageView right = findViewById (R.id.right);
        right.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Skips the rest of the countdown. Unlike onFinish, no whistle plays and only this
                // activity is finished.
                isPaused = true;
                isCanceled = true;
                //Text to Speech
                if (sharedPref.getBoolean ("voz", true)) {
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue (ejercicioActual);
                }
                Intent next = new Intent (Pause_16.this, MainActivity16.class);
                startActivity (next);
                overridePendingTransition (0, 0);
                finish ();
            }
        });

    }

    @Override
    protected void onStart () {
        super.onStart ();
        // Restarts the GIF each time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation ();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resumed countdown behaves exactly like one the
            // user continued.
            findViewById (R.id.continuar).performClick ();
        }
    }

    @Override
    protected void onStop () {
        super.onStop ();
        gifImageView.stopAnimation ();
        // Only a running countdown is stopped and marked for resume; a paused or cancelled one is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel ();
        }
    }

    @Override
    public void onBackPressed () {
        // super.onBackPressed is not called, so back only opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina (this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    //Anuncios
    private void setUpBottomBanner () {
        // DEVICE_ID is registered as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice (DEVICE_ID)
                .build ();
        mBottomBanner.loadAd (adRequest);
        // The listener is set after loadAd, and both callbacks are empty, so ad events change
        // nothing here.
        mBottomBanner.setAdListener (new AdListener () {
            @Override
            public void onAdClosed () {
            }

            @Override
            public void onAdLoaded () {
            }
        });
    }

    @Override
    public void onResume () {
        super.onResume ();
        // mBottomBanner is assigned in onCreate even when it is hidden for subscribers, so these
        // lifecycle calls also run for a hidden banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume ();
        }
    }

    @Override
    public void onPause () {
        super.onPause ();
        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

    //Dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, and callers create the object only for that
         * effect.
         */
        private DialogCerrarRutina (Context ctx) {
            final Dialog mDialog = new Dialog (ctx);
            mDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it the same way the close icon
            // does, leaving the countdown paused.
            mDialog.setCancelable (true);
            // A transparent window background lets the layout's own shape show through.
            mDialog.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
            mDialog.setContentView (R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialog = (ImageView) mDialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById (R.id.buttonContinuar);

            cerrarDialog.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    mDialog.dismiss ();
                }
            });

            buttonSalir.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    // Marks the countdown cancelled so onStop schedules no resume, then leaves the
                    // routine for Clase4ActivityNivel_3.
                    isCanceled = true;
                    finish ();
                    Intent intent = new Intent (getApplicationContext (), Clase4ActivityNivel_3.class);
                    startActivity (intent);
                }
            });

            buttonContinuar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    mDialog.dismiss ();
                }
            });

            mDialog.show ();
        }
    }

}
