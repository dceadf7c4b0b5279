/*
 * Runs a 95-second rest countdown before a superset exercise, showing that exercise's name and
 * looping GIF, then opens MainActivity13 when the time runs out. onCreate sets up every control;
 * they share two flags, isPaused and isCanceled, and each timer tick checks them and cancels the
 * timer once either is set. Resuming never restarts the old timer: it builds a new one from
 * timeRemaining, the last value a live tick stored. onStop and onStart pause a running countdown
 * and resume it later by clicking the continue button. Subscription flags decide whether the ad
 * banner loads, and the default preferences switch the whistle and speech.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags, kept apart from the default
     * preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; ticks stop updating the UI and cancel
     * the timer once it is true.
     */
    private boolean isPaused = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private int duration;
    /**
     * Set only when the screen is being left (previous, next or exit), so a later tick cannot
     * redraw or restart anything.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return
                pref.edit();
    }

    /**
     * Returns false for any key never written, so a missing subscription counts as none.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return
                getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

            // ejercicio0Name is spoken when the user goes back to MainActivity12; ejercicioName is
            // the upcoming exercise, spoken on finish or on skipping forward.
            ejercicio0Name = getResources().getString(R.string.man_m7_15);
            ejercicioName = getResources().getString(R.string.barra_m7_18);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_18);
            ejercicioGif = "barra_m7_18.gif";
            ejercicioVideo = "HM6dOVRtag4";
            TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF from assets into memory; if the asset cannot be read, the exception
        // is swallowed and the view shows nothing.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

            ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
            ejer13.setImageResource(R.drawable.ic_ejercicios);
            ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

            // Final copies so the anonymous listener below can capture them.
            final String titulo2 = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif= ejercicioGif;
            final String video= ejercicioVideo;

            LinearLayout info = (LinearLayout)findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening details pauses the countdown; it stays paused on return until the
                    // user taps continue.
                    gifImageView.stopAnimation();
                    isPaused = true;
            Intent intent = new Intent(Pause_13.this, DetailActCls.class);
            intent.putExtra("titulo",titulo2);
            intent.putExtra("desc",desc);
            intent.putExtra("gif",gif);
            intent.putExtra("video",video);
            startActivity(intent);
        }
    });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
    } else {
        setUpBottomBanner();
    }

    TextView nameText = (TextView) findViewById(R.id.textPausa);
        nameText.setText(R.string.preparate);

    // Default preferences, read later for "pito" (whistle) and "voz" (speech); both count as on
    // when unset.
    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    // Rest length in seconds; the progress formula below also uses it as its scale.
    duration = Integer.parseInt("95");
    progressBar = findViewById(R.id.progressBar);
    // Rotating half a turn makes the bar drain from the opposite side as the time runs down.
    progressBar.setRotation(180);
    textView = findViewById(R.id.timer);
    ttsManager = new TTSManager();
    ttsManager.init(Pause_13.this);
    long durationMs = duration * 1000;

    ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoSuperSet(Pause_13.this);
        }
    });

        // The timer ticks every 100 ms, so a pause takes effect within about one tick, when onTick
        // sees the flag and cancels.
        countDownTimer = new CountDownTimer(durationMs, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isPaused && !isCanceled) {
                // Integer division truncates, so 4,900 ms left shows as 4.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // remaining time as a percentage of the full duration
                int progress = (int) (millisUntilFinished / (duration * 10));
                // Example with duration 95: 95,000 / 950 = 100 at the start, and 47,500 / 950 = 50
                // halfway.
                progressBar.setProgress(progress);
                // Updated only while running, so a pause keeps the value from the last live tick.
                timeRemaining = millisUntilFinished;
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // The whistle and the spoken next exercise each play only if their preference is on.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String exercisename  = ejercicioName;
                ttsManager.initQueue(exercisename);
            }
            progressBar.setProgress(0);

            Intent intent = new Intent(Pause_13.this, MainActivity13.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity closes this activity and every activity below it in the task, so Back
            // from MainActivity13 does not return to this countdown or its parent screens.
            finishAffinity();
        }


    };
        countDownTimer.start();

        //Close Button
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The dialog shows itself from its constructor; the countdown is paused while it is
            // open and stays paused after it is dismissed.
            DialogCerrarRutina cDialog = new DialogCerrarRutina(Pause_13.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    });

        //Share Button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;
            // Sharing pauses the countdown like the other side actions; it does not resume by
            // itself.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    });



        //Resume Button
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (sharedPref.getBoolean("voz", true)) {
                String exercisename = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(exercisename);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Reads the remaining time before cancelling, so the new timer continues where the
            // last live tick left off.
            long remainingTimeMs = timeRemaining;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same logic as the first timer, but its length is only what was left; progress still
            // divides by the full duration, so the bar continues from where it stopped.
            countDownTimer = new CountDownTimer(remainingTimeMs, 100) {
                @Override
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

                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String exercisename  = ejercicioName;
                        ttsManager.initQueue(exercisename);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };
            countDownTimer.start();
        }
    });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            gifImageView.stopAnimation();
            // Pausing only sets the flag; the running timer cancels itself on its next tick.
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String exercisename = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercisename);
                }
            }
    });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Setting both flags stops the current timer's next tick from doing anything before
            // this activity finishes.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String exercise = ejercicio0Name;
                ttsManager.initQueue(exercise);
            }
            // Goes back to the previous exercise, and finish removes this countdown from the
            // stack.
            Intent intent = new Intent(Pause_13.this, MainActivity12.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String exercise = ejercicioName;
                ttsManager.initQueue(exercise);
            }
            // Skipping forward opens the same screen as a finished countdown, but finish keeps the
            // earlier activities in the task.
            Intent intent = new Intent(Pause_13.this, MainActivity13.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    });
}

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well as on returning, because onStop always stops the
        // animation.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its whole resume path: the speech cue, the flag reset and a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume; if the user had
        // already paused it, it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the close dialog.
        DialogCerrarRutina cDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog in its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back simply dismisses it, like the close and
            // continue buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving, so a pending tick cannot
                    // update the UI.
                    isCanceled = true;
                    finish();
                    // Exits the routine to Clase10ActivityEntreno15 instead of going on to the
                    // exercise.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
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
     * Called only when no subscription flag is set; the request adds the DEVICE_ID device as a
     * test device.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing else
        // here.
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
        // The banner view is found in onCreate even when hidden, so these calls also run for a
        // banner that was set to GONE.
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
