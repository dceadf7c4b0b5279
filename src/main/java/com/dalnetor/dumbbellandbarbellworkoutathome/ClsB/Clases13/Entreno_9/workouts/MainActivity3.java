/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF,
 * counts down 35 seconds on a text view and a progress bar, and when time runs out it plays a
 * whistle, speaks the next exercise and moves on to Pause_4. Pausing works through flags: buttons
 * and lifecycle callbacks only set isPaused or isCanceled, and the next timer tick cancels the
 * timer. The continue button then builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and resume a running countdown automatically, and subscription flags in
 * MyPrfDB decide whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both ad requests, the one built by setUpBottomBanner and the one
     * built by requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 35 in onCreate; it is also the base of the divisor that
     * turns the remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Every onTick reads this flag and isCanceled; when either is true the running timer cancels
     * itself on its next tick, so a pause takes effect within one 100 ms interval rather than at
     * once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value, so a resume restarts from the last tick, not from the moment of
     * pausing.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused or left themselves.
     */
    private boolean resumeOnStart = false;
    /**
     * Filled in onCreate; ejercicioName is spoken by the left button, and ejercicioNext by the
     * right button and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Separate preference file for the subscription flags, apart from the default preferences that
     * hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE; using the application context reaches the same file from any
     * activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so a device with no recorded subscription counts as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the flag is stored when this returns;
     * its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotation does not recreate the activity, which would rerun
        // onCreate and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.barra_m2_3);
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);
        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into a byte array for GifImageView; if the asset
        // cannot be opened, the IOException is swallowed and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imgx = findViewById(R.id.ejer3);
        imgx.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutb = findViewById(R.id.info);
        // Opening the details screen sets isPaused, so the timer stops at its next tick and stays
        // stopped after the user returns: onStop finds isPaused already true and does not set
        // resumeOnStart, so the user has to press continue.
        layoutb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Luego, abrir el DetailActCls
                // Crear una Intent para abrir DetailActCls
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                // Pasar datos adicionales a la Intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Default preferences hold the voz and pito flags; each is read with true as its default,
        // so speech and the whistle are on until switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is in seconds; durationMillis further down multiplies it by 1000.
        duration = Integer.parseInt("35");
        ImageView infoBot = findViewById(R.id.buttonInfoClases);
        infoBot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClase9Entreno2 infoDialog = new DialogInfoClase9Entreno2(MainActivity3.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthlyId flag is stored as true, the banner is hidden and never loaded;
        // otherwise setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //disable all ads
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //disable all ads
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //disable all ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView image8 = (ImageView) findViewById(R.id.continuar);
        image8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                // Reanudar el temporizador
                isPaused = false;
                isCanceled = false; // Reiniciar isCanceled a false
                // Resuming builds a fresh timer from the last saved tick, after cancelling the
                // old timer.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 20000 ms left, the new timer runs 20000 ms with 100 ms
                // ticks and calls onCountdownFinish at the end unless it is paused again.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                            // Integer division floors the seconds, so 34999 ms shows 34 and the
                            // last second shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 scales the remaining milliseconds to 0 to 100: with 35
                            // s the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50, and
                            // anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // El temporizador está en pausa o cancelado, cancelar el temporizador
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created at the end of onCreate, before any click can arrive, so it
                // is already set here.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView image9 = (ImageView) findViewById(R.id.pausa);
        image9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                // Pause only sets the flag; the timer keeps running until its next onTick sees the
                // flag and cancels, and timeRemaining keeps the last value ticked before that.
                isPaused = true;
            }
        });
        ImageView image2 = (ImageView) findViewById(R.id.left);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lógica al hacer clic en el primer botón
                isPaused = true;
                // isCanceled as well as isPaused stops the running timer at its next tick, and
                // onStop will not set resumeOnStart while Pause_3 opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(textpausa +ejercicio);
                }
                // finish ends this activity after Pause_3 is started, so it no longer stays on the
                // back stack.
                final Intent intent = new Intent(MainActivity3.this, Pause_3.class);startActivity(intent);
                overridePendingTransition(0, 0); // remove exit animation from main activity
                finish();
            }
        });
        ImageView image3 = (ImageView) findViewById(R.id.right);
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textpausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(textpausa+ ejercicio);
                }
                // The right arrow goes to the same Pause_4 screen as a finished countdown and
                // announces ejercicioNext rather than the current exercise.
                final Intent intent = new Intent(MainActivity3.this, Pause_4.class);startActivity(intent);
                overridePendingTransition(0, 0); // remove exit animation from main activity
                finish();
            }
        });
        ImageView imageViewl = findViewById(R.id.buttonClose);
        imageViewl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows the dialog itself; pausing here keeps the countdown
                // still while the user decides.
                final DialogCerrarRutina mCerrarRutinaDialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first because the chooser covers the screen; the
                // countdown is not resumed when the user returns.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
        // Initialize progress bar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar empties from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        // Initialize text view
        textView = findViewById(R.id.timer);
        // Init text to speech
        ttsManager = new TTSManager();
        // Set up after the listeners are attached, but before any of them can fire and before the
        // first timer tick.
        ttsManager.init(MainActivity3.this);
        // Set the duration of the countdown  in milliseconds
        long durationMillis = duration * 1000;
        // Set the interval for updating the countdown  in milliseconds
        long intervalMillis = 100;
        // Create a countdown that updates progress bar
        countDownTimer = new CountDownTimer(durationMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same body as the resume timer in the continue listener; keep the two in step,
                // since either one may be the active timer.
                if (!isPaused && !isCanceled) { // Verificar si el temporizador está en pausa o cancelado
                    // Update text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // El temporizador está en pausa o cancelado, cancelar el temporizador
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Perform some action when the countdown is finished
                onCountdownFinish();
            }
        }.start();
        // Crear InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Colocar el Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial closes, another is requested so that one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente interticial.
                requestNewInterstitial();
            }
        });
        // First load, so that an ad may be ready when the close dialog's Salir button calls show.
        requestNewInterstitial();
    }
    /**
     * Runs after onCreate and each time the activity comes back on screen; performClick goes
     * through the continue listener, so a resume rebuilds the timer from timeRemaining and also
     * speaks the resume text when voz is on.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a running countdown is paused here and marked for onStart; a countdown the user already
     * paused or cancelled is left alone, so it does not resume on its own.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina mCerrarRutinaDialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the close dialog entirely in its constructor; the object holds no state,
     * and callers create it only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses the dialog just like the close and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; isPaused stays true, so the user resumes
                    // with the continue button.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting starts the routine screen, then dismisses the dialog and finishes
                    // this activity.
                    final Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno9.class);startActivity(intent);
                    // The interstitial is shown only when the monthlyId flag is not set.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        //disable all ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            //disable all ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                //disable all ads
                            }
                        }

                    } else {

                        mInterstitialAd.show();

                    }
                    // isCanceled is set before finish so that any pending tick cancels the timer
                    // instead of updating views of a finished activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Both timers call this from onFinish. Progress is set to 0 here because the last tick can
     * leave a value above 0, for example 1 if it ran with 400 ms left.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // do stuff when the countdown is complete
        if (sharedPref.getBoolean("voz", true)) {
            String textpausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(textpausa + ejercicio);
        }
        // Same destination as the right arrow; finish keeps only one exercise screen alive.
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // remove exit animation from main activity
        finish();

    }
    /**
     * Loads one banner request tagged with DEVICE_ID; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed along with the activity, even when it is hidden for
        // subscribers.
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
            // Frees the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    /**
     * Builds a fresh request each time, because this runs at startup and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
