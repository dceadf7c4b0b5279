/*
 * Runs a ten-second "get ready" countdown before an exercise in a giant-set routine, showing the
 * exercise's animated GIF, title, a countdown number and a progress bar, then opens MainActivity24
 * when time runs out. Two flags, isPaused and isCanceled, are shared by the timer and the
 * controls: every control except continue sets one, and the next tick then cancels the timer,
 * while timeRemaining keeps the last ticked value so continue can build a fresh timer from it.
 * onStop and onStart reuse that same pause and continue path. The left, right and close controls
 * leave for MainActivity23, MainActivity24 or the routine list.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Subscription flags live in this preferences file, apart from the default preferences that
     * hold the "pito" and "voz" sound settings read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Checked by onTick, which cancels the running timer once it is set, so a pause takes effect
     * at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, through left, right or the exit dialog; onStop skips
     * its resume bookkeeping when it is set.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // test

    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from here, so
     * time between that tick and the pause is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it once; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc, ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a user with no stored subscription is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * sharedPref, ttsManager, progressBar and textView are all assigned before
     * countDownTimer.start(), because the timer callbacks read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // Variables
        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        // The GIF is read by file name from assets, and the same name is passed on to the detail
        // screen.
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read the exception is swallowed: no bytes are set and no animation
        // starts, but the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer24 = findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Pasar variables por Intent
        final String title = ejercicioName;
        // Final copies let the anonymous listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout description = findViewById(R.id.info);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, and coming back does not resume
                // it: onStop sees isPaused already set and leaves resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: true hides the banner and the nested biyearly and yearly
        // checks only hide it again; false loads an ad whatever those two flags hold.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerString = "10";
        // duration is 10 seconds; it sets the timer length and the progress divisor.
        duration = Integer.parseInt(timerString);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the filled part shrinks toward the
        // other end as progress drops.
        progressBar.setRotation(180);

        // TextView para mostrar el tiempo restante del temporizador
        textView = findViewById(R.id.timer);

        // Created before the timer starts because onFinish and several buttons queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        // Convertir a milisegundos
        long durationInMillis = duration * 1000L;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the giant-set info dialog opens.
                new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // CountDownTimer para actualizar el TextView con el tiempo restante del temporizador y el ProgressBar
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Runs every 100 ms. The text shows whole seconds, truncated: at 7,500 ms it reads 7.
            // Progress divides by duration * 10 = 100, so 7,500 ms gives 75. Once either flag is
            // set, the tick cancels instead of updating, freezing the display at its last value.
            public void onTick(long millisUntilFinished) {
                // Actualizar el TextView con el tiempo restante del temporizador
                if (isPaused == false && isCanceled == false)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10L)); // Cada unidad de progreso es el 1% del tiempo total del temporizador
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            // Whistle and speech each run only when their preference is on, and both default to
            // true when unset. finishAffinity closes this activity together with the activities
            // below it in the task that share its affinity, so they are gone from the back stack
            // when MainActivity24 opens.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        // Starts right in onCreate, without waiting for onStart.
        countDownTimer.start();

        ImageView buttonX = findViewById(R.id.buttonClose);
        buttonX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer-instance syntax creates the inner dialog from the anonymous listener;
                // the countdown is paused as it opens and stays paused if the dialog is just
                // dismissed.
                Pause_24.this.new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown before handing a plain-text link to the system
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes by cancelling the old timer and building a new one from timeRemaining with
            // the same interval and finish steps; both flags are cleared so the new timer's ticks
            // update the screen. Pressed while already running, it restarts from the last tick
            // value and speaks the resume phrase again.
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true))
                {
                    String resumePause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumePause);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingInMillis = timeRemaining;

                // Cancelling first keeps two timers from ticking and finishing together when
                // continue is pressed during a running countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Actualizar el TextView con el tiempo restante del temporizador
                        if (isPaused == false && isCanceled == false)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor uses the full duration, not the remaining time, so after
                            // resuming at 4,300 ms the bar continues from 43 rather than
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10L)); // Cada unidad de progreso es el 1% del tiempo total del temporizador
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }

                    // Like the first timer, this one speaks ejercicioName only when the "voz"
                    // preference is on.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer itself is stopped by its next tick seeing isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String pauseString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseString);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel itself at its next tick instead of
                // running on after this screen closes. finish(), unlike finishAffinity in
                // onFinish, leaves the activities below in the task.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent i = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity24 straight away, like
                // onFinish but without the whistle and using finish().
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts every time, even if the user had paused. When onStop interrupted a running
     * countdown, a simulated click on continue resumes it, which also speaks the resume phrase
     * when voz is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown, with neither flag set, is marked for resume, and its timer is
     * cancelled at once instead of at its next tick. A countdown the user paused before
     * backgrounding stays paused on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    /**
     * super.onBackPressed() is not called, so back alone never leaves; it opens the exit dialog
     * and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The Dialog is built and shown entirely in the constructor, so creating an instance displays
     * it and the object need not be kept. Being an inner class lets its listeners set isCanceled
     * and call the activity's finish().
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog without touching the flags, so the countdown stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled, finishes it and opens Clase3ActivityNivel_3.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_3.class);
                    startActivity(intent);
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

    // Prepare the Bottom Banner Ad
    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false. The listener callbacks are empty, so load
        // results don't change the screen.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // Add a test device to show Test Ads
        adRequest.addTestDevice(DEVICE_ID);
        mBottomBanner.loadAd(adRequest.build());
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
        // The AdView gets the activity's resume, pause and destroy calls even when hidden for
        // subscribers, since the view exists either way.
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
