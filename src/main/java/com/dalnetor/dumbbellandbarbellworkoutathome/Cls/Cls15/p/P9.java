/*
 * Runs one timed exercise screen. On creation it shows the exercise title and GIF from resources
 * and assets, hides the bottom ad banner or requests an ad according to a stored subscription
 * flag, and starts a 40-second countdown that drives a seconds readout and a progress bar. Pause,
 * info, share, close and back all set isPaused, which each timer tick checks before cancelling
 * itself, while the continue button builds a fresh timer from the last remaining time a tick
 * recorded. When the countdown ends, or the right button is pressed, the screen plays an optional
 * whistle and speech and starts M9; the left button starts M8 instead. onStop and onStart pause a
 * running countdown and resume it later through the resumeOnStart flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds the subscription booleans; the sound options
     * live in the default preferences held by sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Declare GifImageView
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; every onTick also uses it as the base for the progress
     * percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown, and cleared only by the continue
     * listener; a tick that sees it cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left button, the right button or the exit dialog, so a pending
     * tick cancels and onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue listener restarts
     * from this value, so a resumed countdown gives back at most one tick step.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart consumes it and resumes by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a device with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which this method does not
        // return to its caller.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Restrict user to portrait mode
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when the left button leads to M8; ejercicioName is the title
        // and is spoken when the screen finishes or skips forward to M9.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        // Final copies let the anonymous info listener capture these values and pass them as
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Set the title of the activity
        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        // Initialize GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the GifImageView; if opening the asset
            // fails, the catch leaves the view without an animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes); // Set your GIF resource
            gifImageView.startAnimation(); // Start animation
        } catch (IOException e) {
        }

        // Set the icon
        ImageView ejerIcon = (ImageView) findViewById(R.id.ejer9);
        ejerIcon.setImageResource(R.drawable.ic_ejercicios); // Set your vector drawable resource
        ejerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info); // Use info LinearLayout
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; isPaused makes the next tick cancel it. Because
                // isPaused is already true when onStop runs, returning from the detail screen
                // leaves the countdown paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView infoClasesButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15NoEquip(P9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides between the two branches: when it is true the banner is
        // hidden, otherwise an ad is requested, whatever the other two keys hold.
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

        // Show the get-ready text
        TextView descriptionTextView = (TextView) findViewById(R.id.textPausa);
        descriptionTextView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 40 seconds, which becomes 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored as its value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the countdown timer
        long durationMillis = duration * 1000; // Convert duration from seconds to milliseconds
        // onTick receives the milliseconds still left; the second argument of 100 sets the spacing
        // between ticks in milliseconds.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0; the bar therefore shows the percentage left of the full 40 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing works by cancelling from inside the tick, and timeRemaining keeps
                    // the value from the previous tick.
                    cancel(); // Cancel the timer
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and voice stay on until
                // the user switches them off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTextName = ejercicioName;
                    ttsManager.initQueue(ejercicioTextName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Animación de transición desactivada
                // finishAffinity finishes this activity along with the activities below it in the
                // task that share its affinity, so backing out of M9 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Set onClickListener for the close button
        ImageView backButton = (ImageView) findViewById(R.id.buttonClose);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only offers to exit or dismiss, and dismissing does not clear
                // isPaused, so the countdown stays paused until continue is tapped.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Set onClickListener for the share button
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the same way as the info button before opening the system share chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set onClickListener for the continue button
        ImageView continueButton = (ImageView) findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume phrase only when the voice option is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterSound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterSound);
                }

                // Resume the countdown timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A timer paused after a tick at 25300 ms restarts from 25300 ms, not from 40000
                // ms.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer before replacing it keeps two timers from updating
                    // the text and bar at the same time.
                    countDownTimer.cancel();
                }
                // The progress divisor still uses the full duration, so the bar continues from
                // where it stopped: resuming at 25000 ms shows 25000 / 400 = 62.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancel the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioTextName = ejercicioName;
                            ttsManager.initQueue(ejercicioTextName);
                        }
                        progressBar.setProgress(0);
                        // Same ending as the first timer: optional whistle and speech, a move to
                        // M9 with no transition, and finishAffinity.
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // Animación de transición desactivada
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Set onClickListener for the pause button
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes, so the countdown stops at the next tick, about 100 ms
                // later at most.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        // Set onClickListener for the left button
        ImageView leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes any pending tick cancel and stops onStop from
                // scheduling a resume while this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0TextName = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0TextName);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Animación de transición desactivada
                // Plain finish removes only this screen, unlike the finishAffinity call at the end
                // of the countdown.
                finish();

            }
        });

        // Set onClickListener for the right button
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTextName = ejercicioName;
                    ttsManager.initQueue(ejercicioTextName);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Animación de transición desactivada
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restart the GIF animation when the activity is started
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener in full, including speaking the resume
            // phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one that was already paused or cancelled stays
        // that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        // Stop the GIF animation when the activity is stopped
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves the screen directly; leaving
        // goes through the dialog's exit button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before the banner loads
        // it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a load or close event changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad loaded successfully
            }

            @Override
            public void onAdClosed() {
                // Ad closed
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner stays tied to the activity lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    /**
     * Builds and shows the exit confirmation dialog inside its constructor, so callers only need
     * to construct it and can drop the reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss it, with the same effect as
            // the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar el diálogo al presionar el botón de cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir de la actividad actual al presionar el botón de salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so no pending tick keeps the countdown
                    // running while the screen closes.
                    isCanceled = true;
                    finish();
                    // Starts Cl15Act after finish has been requested for this screen.
                    Intent intent = new Intent(getApplicationContext(), Cl15Act.class);
                    startActivity(intent);
                }
            });

            // Continuar con la actividad actual al presionar el botón de continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
