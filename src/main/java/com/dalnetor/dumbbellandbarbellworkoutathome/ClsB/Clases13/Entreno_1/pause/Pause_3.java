/*
 * Shows a ten-second "get ready" countdown before the next exercise, with that exercise's name and
 * looping GIF, plus a banner ad unless the monthly subscription flag is stored. A CountDownTimer
 * ticks every 100 ms and updates the seconds text, the progress bar and timeRemaining. When it
 * finishes it can whistle and speak the exercise name, then opens MainActivity3 and calls
 * finishAffinity. Pausing works through the shared isPaused and isCanceled flags, which a running
 * timer checks on each tick before cancelling itself. Continuing builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume the countdown while
 * the screen is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in whole seconds. It also scales the progress bar: each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken when going back with the left arrow. ejercicioName is the upcoming
     * exercise, used for the title, the info screen and the spoken cue at the end of the
     * countdown.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;

    /**
     * Both flags are read by every timer created here. isPaused stops the countdown on its next
     * tick. isCanceled also marks that the screen is being left, so onStop will not schedule a
     * resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused. A resumed timer starts from this
     * value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was still running, so onStart resumes only
     * what the lifecycle itself paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this named file, not in the
     * default preferences used for the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences
                (PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user counts as not subscribed until a flag
     * is saved.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }


    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // These resource strings, the GIF asset name and the video id are fixed for this one pause
        // screen.
        ejercicio0Name = this.getResources().getString(R.string.man_m1_7);
        ejercicioName = this.getResources().getString(R.string.man_m1_22);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty,
        // but the countdown still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //ROJO EJERCICIOS
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown through isPaused. Because the flag is already
        // set when onStop runs, resumeOnStart stays false, so on return the timer stays paused
        // until "continuar" is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo",  titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        //START ADS


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Check the value of the in_app pref for monthly item of the subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides whether an ad is requested. When it is false,
            // setUpBottomBanner runs whatever the biyearly and yearly flags hold.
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

        TextView txtPausa=findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) settings, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Ten seconds, which gives 10000 ms for the first timer.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // The speech engine must be initialised here, before any timer or button can queue text on
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;


        // Opening the info dialog pauses the countdown the same way; the dialog itself does not
        // resume it.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_3.this);

            }
        });


        // Ticks every 100 ms. A pause takes effect on the next tick, when onTick sees a flag and
        // cancels the timer, leaving timeRemaining at the last value it recorded.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Update UI every tick (100 ms)
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // convert milliseconds to seconds
                    // With duration 10 the divisor is 100, so 10000 ms left gives 100, 5000 ms
                    // gives 50 and 99 ms gives 0. Long integer division drops the remainder.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both settings default to true, so with nothing stored the whistle plays and the next
            // exercise name is spoken before switching screens.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = ejercicioName;
                    ttsManager.initQueue(siguienteEjercicio);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // to skip transition anim
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, so MainActivity3 is left as the visible screen.
                finishAffinity();

            }
        }.start();

        // Shows the quit-confirmation dialog and pauses. Dismissing the dialog leaves the
        // countdown paused.
        ImageView fin = findViewById(R.id.buttonClose);
        fin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });


        // Pauses the countdown and opens the system share chooser with a plain-text store link to
        // the app.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String strAppLink;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                strAppLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                share.putExtra(android.content.Intent.EXTRA_TEXT, strAppLink);

                startActivity(Intent.createChooser(share, "Share with"));
            }

        });


        // Resumes from timeRemaining by building a new timer. The old one is cancelled first so
        // two timers never tick and advance the screen at once. Both flags are cleared so the new
        // timer's ticks are not dropped.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still uses duration, not remainingTime, so the bar continues from the
                // level it had reached instead of refilling to 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Update UI every tick (100 ms)
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // convert milliseconds to seconds
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings before
                    // moving on.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String siguienteEjercicio = ejercicioName;
                            ttsManager.initQueue(siguienteEjercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // to skip transition anim
                        finishAffinity();
                    }
                }.start();
            }

        });

        // Pausing only sets the flag. The running timer cancels itself on its next tick, up to 100
        // ms later.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }

        });


        // Both flags are set so a timer still running cancels itself on its next tick and cannot
        // also start MainActivity3. This uses finish() rather than finishAffinity, so activities
        // below stay in the back stack.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = ejercicio0Name;
                    ttsManager.initQueue(siguienteEjercicio);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // to skip transition anim
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to the same next screen the timer
        // would open.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguienteEjercicio = ejercicioName;
                    ttsManager.initQueue(siguienteEjercicio);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // to skip transition anim
                finish();
            }
        });

    }

    /**
     * The GIF restarts every time the screen becomes visible, even while the countdown stays
     * paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the whole "continuar" listener, so the spoken "continue" prompt
            // also plays when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is paused and flagged for resuming. If the user had paused it or
     * was leaving, onStart leaves it alone.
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
     * Back does not leave the screen directly. It shows the quit-confirmation dialog and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * The constructor builds and shows a borderless, transparent-backed confirmation dialog.
     * Callers only construct it and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable((Color.TRANSPARENT)));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and "continuar" only dismiss the dialog. The countdown stays paused
            // until the activity's own continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled tells onStop not to schedule a resume. This activity finishes and
                    // the workout's class screen is opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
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


    /**
     * Requests a banner ad, with DEVICE_ID registered as a test device so that device receives
     * test ads. The listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Resume the AdView.
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events. The null guards
        // cover a view not found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
