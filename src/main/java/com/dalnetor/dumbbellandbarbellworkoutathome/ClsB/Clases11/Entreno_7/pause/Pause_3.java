/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing the exercise name
 * and an animated GIF, with a banner ad for users who have none of the three subscription flags
 * set. onCreate loads the content and starts a CountDownTimer whose ticks update the seconds
 * label, progress bar and timeRemaining. Pause, info, share, close and back set isPaused, and the
 * running timer cancels itself on its next tick. The continue button starts a fresh timer from
 * timeRemaining, and onStop/onStart use the same path to resume after the screen is hidden. When
 * the count ends, or the next or previous arrow is tapped, the activity opens the neighbouring
 * exercise screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the private preferences file holding the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved purchase state sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemSkuName) {
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(itemSkuName, false);
    }
    /**
     * Uses commit, which writes synchronously, so the value is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemSkuName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemSkuName, value).commit();
    }
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Shared by every timer instance and listener: any tick that sees isPaused or isCanceled set
     * cancels that timer, so both flags must be cleared before a new timer starts.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts from here, so
     * it is not updated after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it and leaves a
     * user-paused countdown paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m3_1);
        ejercicioName = this.getResources().getString(R.string.man_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";

        TextView d = findViewById(R.id.titulo);
        d.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView i3 = findViewById(R.id.ejer3);
        i3.setImageResource(R.drawable.ic_ejercicios);
        int filterColor3 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        i3.setColorFilter(filterColor3, PorterDuff.Mode.SRC_IN);

        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous click listener below can capture them.
        final String    titulo= ejercicioName;
        final String    desc= ejercicioDesc;
        final String    gif= ejercicioGif;
        final String    video= ejercicioVideo;

        LinearLayout infoAlertDialog = findViewById(R.id.info);
        // Opens the detail screen for this exercise and pauses the countdown, which stays paused
        // until continue is tapped, including after returning.
        infoAlertDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent i = new Intent(Pause_3.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys being true hides the banner; the ad request is
        // made only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, parsed from a string; duration keeps it so the progress formula
        // can scale to it.
        String simIn = "60";
        int durInSec = Integer.parseInt(simIn);
        duration = durInSec;

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 milliseconds.
        final long  millisInFuture = (durInSec) * 1000;

        ImageView imageButton = findViewById(R.id.buttonInfoClases);
        // Only pauses the countdown and stops the GIF; nothing here resumes it.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase15 b = new DialogInfoClase15(Pause_3.this);
            }
        });
        // Starts to countdown for 'x' seconds
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 so the bar reads as a percentage: with duration 60,
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and spoken name play only when the "pito" and "voz" preferences are on, both
            // defaulting to true when unset.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String startMsg = ejercicioName;
                    ttsManager.initQueue(startMsg);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next exercise screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown pauses while it is
                // open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes by building a new timer from timeRemaining instead of restarting the old
            // one, which has already cancelled itself.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String startMsg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startMsg);
                }
                gifImageView.startAnimation();
                // Both flags must be false before the new timer starts, or its first tick would
                // cancel it.
                isPaused=false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                final long  millisInFuture = timeRemaining;

                // Cancels any timer still running, so tapping continue while not paused does not
                // leave two timers updating the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scale as the first timer: duration is still the full 60
                            // seconds, so the bar continues from where it stopped rather than
                            // refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and speech, then the next
                    // exercise screen with the task below cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String startMsg = ejercicioName;
                            ttsManager.initQueue(startMsg);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView bPause = findViewById(R.id.pausa);
        bPause.setOnClickListener(new View.OnClickListener() {
            // Pauses through the shared flag; the running timer stops on its next tick, leaving
            // timeRemaining at the last value it recorded.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String endMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(endMsg);
                }
            }
        });

        ImageView bPrevious = findViewById(R.id.left);
        bPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well keeps the running timer from updating or finishing
                // after this activity is left.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String startMsg = ejercicio0Name;
                    ttsManager.initQueue(startMsg);
                }

                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this screen is removed from the
                // back stack.
                finish();
            }
        });

        ImageView bNextEjercicio = findViewById(R.id.right);
        bNextEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the next exercise screen.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String startMsg = ejercicioName;
                    ttsManager.initQueue(startMsg);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    /**
     * Runs after onCreate on first launch, which is why gifImageView is assumed to be set here.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button so the resume logic, including its spoken message
            // when enabled, exists in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog instead of leaving, and pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {
        // Marks the listed device as a test device for this request.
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

    /**
     * The banner is resumed, paused and destroyed with the activity; the null checks cover a
     * layout without the banner view.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a confirm dialog for quitting the workout. The caller has already set
     * isPaused, so dismissing it leaves the countdown paused until continue is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent background so only the custom layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            final Button     buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button     buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Marks the countdown cancelled so no pending tick or finish can open the next
            // exercise, then closes this screen and opens Clase11ActivityEntreno7.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    startActivity(intent);
                }
            });

            // Only closes the dialog; it does not resume the countdown.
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
