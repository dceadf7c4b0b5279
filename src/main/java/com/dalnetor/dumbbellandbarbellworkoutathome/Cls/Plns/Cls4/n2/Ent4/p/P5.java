/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and animated GIF,
 * counts down ten seconds on a text view and progress bar, and on completion starts M5 while
 * closing this screen and the ones below it in the task. The pause, info, share and close controls
 * only set isPaused; the running timer sees that flag on its next tick and cancels itself, leaving
 * the last remaining time in timeRemaining. The resume button builds a fresh timer from that saved
 * time, and onStop/onStart reuse the same path to survive the app going to the background. Back
 * and next set isCanceled as well, so a timer can never fire its finish after navigation. A bottom
 * banner ad is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.C4N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.DialogInfoClases4Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single countdown step; every handler shares the pause, cancel and remaining-time
 * fields declared below.
 */
public class P5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; used to speak exercise names and the pause and resume
     * phrases when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown; the timer's onTick checks it and cancels
     * itself, so setting it is the only pause signal needed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via back, next or the exit dialog; unlike isPaused, onStop treats it as
     * final and does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; also the divisor base for converting remaining milliseconds
     * into progress.
     */
    private int duration;
    /**
     * Milliseconds left at the last processed tick; resume starts its new timer from this value,
     * so it is only as fresh as that tick, at most 100 ms old.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (speech) flags, both
     * defaulting to true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the private preferences file holding subscription flags, separate from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered on every banner request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never saved reads as false, so a missing subscription flag counts as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so a rotation cannot recreate the activity and restart the countdown from
        // ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before the info dialog opens; dismissing that dialog does not
        // resume it, the user must press continue.
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel2Entreno4 dialog = new DialogInfoClases4Nivel2Entreno4(P5.this);
            }
        });

        // ejercicio0Name is spoken when going back to M4, ejercicioName when moving on to M5 or
        // finishing.
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        //TITULO
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //GIF View
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; an IOException is swallowed, so a
        // missing asset leaves the view without animation while setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //EJER BUTTON
        ImageView imageViewEjercicio = (ImageView) findViewById(R.id.ejer5);
        imageViewEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imageViewEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);
        // Final copies let the anonymous listener below capture these values for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen with title, description, GIF asset name and video id,
        // pausing the countdown first.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //REMOVE ADS IF SUSCRIBED

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: if it is true the banner is hidden and never
        // loaded, whatever the nested checks find; if false, an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
//remove
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
//remove
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
//remove
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            setUpBottomBanner();
        }

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);     // Get shared preferences

        // Parses to 10, so the step lasts ten seconds.
        duration = Integer.parseInt("10");                            // Duracion en segundos

        // Obtener la referencia de los TextView y ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();      // initiate TextToSpeech
        ttsManager.init(this);
        // 10 s times 1000 gives 10000 ms, well within int range before widening to long.
        long durationInMillis = duration * 1000;                        // Pasar de segundos a milisegundos
        // Ticks every 100 ms; the same tick and finish logic is repeated in the resume handler, so
        // any change must be made in both places.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {                            // Crear un CountDownTimer que actualiza el ProgressBar a intervalos regulares
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how pauses take effect, so the screen freezes
                // on the last shown second.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down: 9500 ms shows 9 and 999
                    // ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration*10 = 100, so 10000 ms gives 100, 5000 gives 50 and 250
                    // gives 2, a percentage of the ten seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that were not cancelled, so a resume continues from the
                    // last value actually displayed.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and spoken name each play only if their preference is true or unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M5 does not return to a finished step.
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView imageButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageButtonCerrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; setting isPaused stops the timer
                // while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //REANUDAR PAUSA
        ImageView imageButtonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resume: speaks the continue phrase if voice is on, clears both flags, and restarts the
        // countdown from the saved time; onStart also triggers this through performClick.
        imageButtonContinuar.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer starts, since its ticks overwrite timeRemaining.
                final long remainingTime = timeRemaining;
                // Cancels the old timer in case it has not ticked since the pause, so two timers
                // never run together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Reuses the original duration in the progress formula, so progress carries on
                // from the same percentage, e.g. 4300 ms left shows 43.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSAR
        ImageView imageButtonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause sets the flag and stops the GIF; the timer stops at its next tick, up to 100 ms
        // later.
        imageButtonPausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        //ATRAS
        ImageView imageButtonLeft = (ImageView) findViewById(R.id.left);
        // Back to the previous step: isCanceled stops the timer and makes onStop skip scheduling a
        // resume.
        imageButtonLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //SIGUIENTE
        ImageView imageButtonRight = (ImageView) findViewById(R.id.right);
        // Skips to M5 without waiting; the current timer is cancelled on its next tick, so its
        // onFinish never starts M5 a second time.
        imageButtonRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so the restart happens once per return from the background.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume; a user
        // pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, pausing the countdown while it is
        // open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class so its buttons can set isCanceled and finish the enclosing activity;
     * constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activityContext) {

            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside closes it; the countdown stays paused until continue
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so the paused timer and onStop will not restart it, then
            // returns to C4N2E4.
            buttonSalir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N2E4.class));
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //BANNER

    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // The test device is added to each request before the ad is loaded.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
        // Both callbacks are empty, so ad load or close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when hidden, so pause, resume and destroy are
        // forwarded whether or not an ad was requested.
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
