/*
 * Runs a 60-second countdown before an exercise in a workout sequence, then opens MainActivity20.
 * The screen shows the exercise's GIF from the assets folder, the seconds left and a progress bar.
 * Each timer tick reads the shared isPaused and isCanceled flags and stores what is left in
 * timeRemaining, so the continue button can start a fresh timer from where the last one stopped.
 * onStop pauses a running countdown and marks it to resume, and onStart then replays the continue
 * button. The left and right arrows, the close dialog and back navigation all stop the countdown
 * by setting these flags, and subscribers get no bottom banner ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Shows the pause screen before exercise 20 of this routine and sends the user to the next or
 * previous exercise screen.
 */
public class Pause_20 extends AppCompatActivity {

    private TextView textView;

    /**
     * Full countdown length in seconds, and the base for the progress percentage in each tick.
     */
    private int duration;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate, and used to speak exercise names and the pause and
     * continue cues when the "voz" preference allows it.
     */
    private TTSManager ttsManager = null;

    /**
     * Ticks do not read these flags until the next callback, so setting them does not stop a timer
     * at once; the timer cancels itself on its next tick. isCanceled also marks that the screen is
     * being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it pauses a running countdown, and cleared by onStart once it
     * resumes it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this private store, kept apart from the default preferences that
     * hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so a new install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously and blocks until the store is saved.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    /**
     * Set from resources in onCreate; the left arrow speaks ejercicio0Name and the other paths
     * speak ejercicioName, and here both come from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF into memory and starts it; if the asset cannot be read, the view
        // stays without an animation and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing
        }

        ImageView ejer20 = (ImageView) findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen flags the countdown as paused so it does not run on
        // underneath; the user resumes it with the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_20.this, DetailActCls.class)
                        .putExtra("titulo", titulo1)
                        .putExtra("desc", desc1)
                        .putExtra("gif", gif1)
                        .putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner, and an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Sound settings are read from the default preferences rather than from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotates the bar by 180 degrees so it drains from the opposite end as the time runs down.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms, with a tick every 100 ms.
        long miliseconds = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the pause flag is set here, so the countdown stops at its next tick while
                // the info dialog is shown.
                isPaused = true;

                DialogInfoClase9Entreno4 DialogInfoClase9Entreno4 = new DialogInfoClase9Entreno4(Pause_20.this);
            }
        });

        // The first timer starts as soon as onCreate runs; the continue button replaces it later
        // with an identical timer built from timeRemaining.
        countDownTimer = new CountDownTimer(miliseconds, 100) {

            @Override
            public void onTick(long l) {
                // cancel() here stops this timer for good, leaving timeRemaining at the value from
                // the last tick that ran before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // For example, when l is 45000 the text shows 45 and the progress is 45000 /
                    // 600 = 75.
                    textView.setText(String.valueOf(l / 1000));
                    // Remaining time as a percentage of the full duration
                    int validate = (int) (l / (duration * 10));
                    progressBar.setProgress(validate);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice settings default to on when they have never been
                // saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_20.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from MainActivity20 does not return to this pause screen.
                Pause_20.this.finishAffinity();
            }

        }.start();

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens while the countdown is flagged paused; dismissing it leaves the
                // timer stopped until continue is tapped.
                new DialogCerrarRutina(Pause_20.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Builds a plain-text share intent with the store page of the app and lets the
                // user choose the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }

                // Continue resets both flags before building the new timer, so it also resumes
                // after a left or right tap when this activity is still running.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0 and the new timer finishes at
                // once, moving on to MainActivity20.
                long miliseconds = timeRemaining;

                // Cancels the old timer so that two timers cannot both tick and both fire onFinish
                // when continue is tapped while the countdown is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(miliseconds, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Uses the full duration, not the restarted length, so the bar carries
                            // on from where it stopped instead of jumping back to full.
                            int validate = (int) (l / (duration * 10));
                            progressBar.setProgress(validate);
                            timeRemaining = l;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // preferences.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_20.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        Pause_20.this.finishAffinity();
                    }

                }.start();
            }
        });

        // Pausing only sets the flag; the remaining time stays in timeRemaining for the continue
        // button.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The spoken pause cue follows the same "voz" preference as the other voice
                // prompts.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer and stops onStop from scheduling a
                // resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicios0Name = ejercicio0Name;
                    ttsManager.initQueue(ejercicios0Name);
                }
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is closed here, so the activities below it
                // stay in the task.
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
                    String ejercicioName = Pause_20.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                // Skips the rest of the countdown and goes straight to the exercise screen that
                // onFinish would open.
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false and the timer started in onCreate keeps
        // running; only a countdown stopped by onStop is resumed.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue tap, which speaks the continue cue when voice is on and
            // restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user paused or left stays paused when the activity comes back,
        // because resumeOnStart is not set for it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels the timer at once, because the flag alone would only stop it at the next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the close-routine dialog in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog mDialog = new Dialog(ctx);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or the back key dismiss it, with the
            // same result as the close and continue buttons.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled before finishing, so onStop does not schedule
                    // a resume.
                    isCanceled = true;
                    Pause_20.this.finish();
                    // Opens Clase9ActivityEntreno4 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();

        }
    }

    /**
     * Back does not leave the screen directly; it opens the close dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Called only when no subscription flag is set, so an ad is requested only for users without a
     * subscription.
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
        // The banner field is set in onCreate, so this check covers calls that come before the
        // layout has been loaded.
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
        // Releases the banner with the activity; a hidden banner is also destroyed, since the
        // field is still set.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
