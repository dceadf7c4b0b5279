/*
 * Runs a 60-second countdown screen between two exercises of a level-1 routine, showing the coming
 * exercise's title and looping GIF, a reversed progress bar and a seconds counter. onCreate builds
 * the views and listeners and starts a CountDownTimer whose ticks write the remaining time into
 * timeRemaining. Pause, info, share, close and back controls set isPaused, and the running timer
 * then cancels itself on its next tick. Continuar starts a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to do the same across backgrounding. When a timer finishes, or
 * the left or right arrow is tapped, the screen opens MainActivity7 or MainActivity6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds; it sets the timer length and is also the divisor in the
     * progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Both flags are read by every tick. A true value in either makes the timer cancel itself.
     * isPaused alone marks a stop that continuar can undo, and isCanceled marks that this screen
     * is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; continuar restarts from this value, so time
     * spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;


    /**
     * ejercicioName is spoken on the right arrow and when the timer ends, ejercicio0Name on the
     * left arrow; onCreate fills both from the same string resource.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate store for subscription flags; the whistle and voice settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // to get AppPreferences
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // to get Application Editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // to save boolean value in preference
    public void saveSubscribeItemValueToPref(String subscribeName, boolean status) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeName, status).commit();

    }

    // to check particular item whether it is available or not, if available,it is true or it is false
    public boolean getSubscribeItemValueFromPref(String name) {
        // An item that was never saved reads as false, so the user counts as unsubscribed.
        return getPreferenceObject().getBoolean(name, false);

    }

    /**
     * Builds the screen and starts the first countdown at once, so the timer is already running
     * when onStart first runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m2_6);
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory for the GIF view; if it cannot be opened the
            // exception is ignored and the view stays empty while the rest of the screen works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ext = findViewById(R.id.ejer7);
        ext.setImageResource(R.drawable.ic_ejercicios);
        ext.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Copies taken at this point are what the info listener puts into the detail intent.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pausing here: on return from the detail screen the count stays stopped
                // until continuar is tapped.
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: true hides the banner, false loads an ad. The inner
        // biyearly and yearly checks only set GONE again.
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


        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String arg = "60";
        duration = Integer.parseInt(arg);

        progressBar = findViewById(R.id.progressBar);
        // Turned half a circle so the bar appears to empty in the opposite direction as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        //VOICE
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds gives 60000 ms for the first timer.
        long mills = duration * 1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoWeider(Pause_7.this);
            }
        });

        countDownTimer = new CountDownTimer(mills, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100. For example,
                    // 45000 ms left gives 45000 / 600 = 75, and the label shows 45000 / 1000 = 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never calls cancel directly; the timer stops itself here on the
                    // first tick after a flag is set.
                    this.cancel();
                }
            }

            public void onFinish() {

                // Both settings default to true, so the whistle and voice run until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String y = ejercicioName;
                    ttsManager.initQueue(y);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task that share its affinity, so
                // Back from the next exercise does not return to this pause.
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the dialog also pauses the count; dismissing the dialog does not resume
                // it.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent shown through the system chooser; the count stays paused
                // when the user comes back.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        // The only control that resumes. It clears both flags and cancels the earlier
        // timer before starting a new one from timeRemaining.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken resume cue plays on every continuar, including the automatic one from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart point is the value stored by the last tick before the pause.
                long mills = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the earlier timer keeps two timers from ticking at once after
                    // repeated taps, since clearing the flags would let an old one run again.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mills, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer, still based on the full duration,
                            // so the bar continues from where it stopped.
                            int progress1 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress1);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        // This path plays the whistle and speaks the name as the "pito" and "voz"
                        // settings say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String y = ejercicioName;
                            ttsManager.initQueue(y);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Stops the animation and the count, and if voice is on, speaks the pause phrase.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String a = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(a);

                }
            }
        });

        ImageView l = findViewById(R.id.left);
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer left behind stops on its next tick and cannot
                // open MainActivity7 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String t = ejercicio0Name;
                    ttsManager.initQueue(t);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the natural end of the countdown, which
                // calls finishAffinity.
                finish();

            }

        });

        ImageView r = findViewById(R.id.right);
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes on to MainActivity7, the same target as a
                // finished countdown, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String y = ejercicioName;
                    ttsManager.initQueue(y);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }


    /**
     * Also runs on first launch; resumeOnStart is false then, so only the GIF restarts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar click handler, so the timer is rebuilt from
            // timeRemaining exactly as if the user tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer still running when the screen is hidden is stopped and marked for resumption; one
     * the user already paused stays paused after return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it asks through the close dialog and pauses meanwhile.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Constructing this class builds and shows the dialog. The object is not kept, and the buttons
     * act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any live timer stop before it can open the next exercise,
                    // then the routine's class screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                }
            });

            // Closing the dialog does not resume; the user must still tap continuar.
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The null checks here and in onPause and onDestroy guard the banner calls; onCreate
        // assigns the banner even when the subscription hides it.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
