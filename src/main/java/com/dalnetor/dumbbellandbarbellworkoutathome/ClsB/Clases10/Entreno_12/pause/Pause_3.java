/*
 * Runs a 60-second rest countdown before the next workout exercise, showing the exercise title and
 * animated GIF, a progress bar and a seconds counter. The onCreate timer and each timer rebuilt by
 * the continuar button share isPaused, isCanceled and timeRemaining. Pausing only sets a flag, and
 * the next tick cancels the timer. Resuming builds a new timer from the last saved remaining time.
 * When a timer finishes, or the user skips, control moves to MainActivity3; the left button goes
 * back to MainActivity2, and the close dialog returns to Clase10ActivityEntreno12. onStop and
 * onStart pause and resume a running countdown across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    //AdMob
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription booleans read and written
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private GifImageView gifImageView;
    String ejercicioName,ejercicioDesc,ejercicioVideo,ejercicioGif,ejercicio0Name;
    /**
     * Built and initialised in onCreate, then used to speak cues whenever the "voz" preference is
     * on.
     */
    private TTSManager ttsManager  = null;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * Set by every button that interrupts the countdown; the next tick sees it and cancels the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that onStop does not flag the countdown for resuming.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; continuar starts its replacement timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes that one
     * countdown and no other.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so users with no stored subscription see the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String SubsType) {
        return getPreferenceObject().getBoolean(SubsType, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String SubsType, boolean Status) {
        getPreferenceEditObject().putBoolean(SubsType, Status).commit();
    }

    /**
     * Builds the whole screen and starts the first countdown straight away; every listener
     * registered here shares the activity's pause and time state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // Asset file name; it is loaded below and also passed on to the detail screen.
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset cannot be read, the exception is swallowed and the GIF view is simply left
        // empty.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) { }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio = (ImageView) findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_b_01);

        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for the current exercise; setting isPaused makes the next tick
        // cancel the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo",finalTitulo);
                intent.putExtra("desc",finalDesc);
                intent.putExtra("gif",finalGif);
                intent.putExtra("video",finalVideo);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));
        // A true monthly flag hides the banner. With that flag false, the ad is loaded whatever
        // the biyearly and yearly flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so the rest always lasts 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated so that the falling progress value drains it in the opposite visual
        // direction.
        progressBar.setRotation(180); // Set rotation to 180 degrees
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds × 1000 gives 60000 ms for the first timer.
        long durationInMillis = (long) duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed here; it is expected to show itself, as
                // DialogCerrarRutina does.
                DialogInfoWeider dialog = new DialogInfoWeider(Pause_3.this);
            }
        });

        // Ticks every 100 ms. The counter shows whole seconds, and the bar runs from 100 down to
        // 0.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Display and saved time update only while the countdown is running. Otherwise
                // this tick stops the timer, and timeRemaining keeps the value from the tick
                // before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 30000 ms left gives a progress of 50
                    // and 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Update the progress bar
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    cancel(); // Cancel the countdown timer
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" preferences default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_3.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);

                }
                progressBar.setProgress(0); // Reset the progress bar when finished

                // Passes no extras; the next screen receives no exercise data from here.
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity3 does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    // Opening the dialog also pauses the countdown. Dismissing the dialog does not
                    // resume it; only the continuar button restarts the timer.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);

                    gifImageView.stopAnimation();
                    isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and offers a fixed text link through the system share
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Resumes the countdown. onStart also triggers this listener programmatically after onStop
        // interrupted a running countdown.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reads the time saved by the last unpaused tick before any new timer starts
                // writing to it.
                long timeRemaining = Pause_3.this.timeRemaining;

                // Cancels any timer that is still live so that two timers never tick at once over
                // the shared state.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This replacement timer mirrors the onCreate one. It still scales progress by the
                // full duration, so resuming at 30000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Update the progress bar
                            Pause_3.this.timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            cancel(); // Cancel the countdown timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0); // Reset the progress bar when finished

                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer object is cancelled on its next tick.
                gifImageView.stopAnimation();
                // Pause the timer when the pausa button is clicked
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both flags are set so the timer stops on its next tick, and so onStop does not mark the
        // countdown for resuming once this activity leaves the screen.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the timer before going to the previous exercise
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike onFinish, this uses plain finish(), so only this activity closes.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips the rest, announcing and opening the same next screen that a finished countdown
        // opens.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop the timer before going to the next exercise
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * gifImageView is assigned in onCreate, which always runs before the first onStart.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume a second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resuming. A countdown the user had already paused
     * stays paused when the screen returns.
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
     * Back does not leave directly; it shows the exit dialog and pauses the countdown, like the
     * close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is all that
     * callers need to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Sets isCanceled before finishing, so the onStop that follows does not flag the
            // countdown for resuming. It then opens the workout class screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true; // Set the canceled flag
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));
                }
            });

            // Only closes the dialog; the countdown stays paused until continuar is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only when the monthly subscription flag is false, and it sends a request that
     * includes the test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        //AdMob
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The null check covers the case where the banner view was never found in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        // Frees the banner's resources along with the activity; onCreate always assigns the field,
        // and the null check only guards a missing view.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
