/*
 * Shows a fixed 60-second rest countdown before the next exercise, with a looping GIF of that
 * exercise and a bottom banner ad. onCreate builds the screen and starts a CountDownTimer that
 * updates the timer text and progress bar every 100 ms. When the timer finishes it can whistle and
 * speak the exercise name, then opens MainActivity21. The flags isPaused and isCanceled are shared
 * by every button and by onStop: setting either makes the next tick cancel the timer.
 * timeRemaining keeps the last ticked value, so the continue button, or onStart through a
 * simulated click, can start a fresh timer from there.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Given to the ad request builder in setUpBottomBanner as the device to treat as a test
     * device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file that holds the subscription booleans; it is separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it is also the divisor in the per-tick progress calculation.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; the next tick then cancels the timer, and
     * only the continue button clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for good, so any pending tick stops the timer and onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when moving back to the previous exercise; here it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        //Setea orientacion del layout solo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //ejer activity general
        ejercicio0Name = getResources().getString(R.string.man_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        // Asset file name, read below into the GIF view and passed on to the detail screen.
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory; on IOException the
        // view stays empty and setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView tvCircleee = (ImageView) findViewById(R.id.ejer21);
        tvCircleee.setImageResource(R.drawable.ic_ejercicios);
        tvCircleee.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView tvCircle = (ImageView) findViewById(R.id.image);
        tvCircle.setImageResource(R.drawable.clases_b_09);

        // Final copies for the info listener, which uses them to fill the detail screen's extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown without scheduling an automatic resume,
                // because onStop sees isPaused already set; the user must press continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_21.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        //setup Admob bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true, and the nested checks set the
        // same GONE state again; when the monthly flag is false the ad is loaded whatever the
        // other two flags hold.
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

        //pausa layout descanso
        TextView tvSiguiente = (TextView) findViewById(R.id.textPausa);
        tvSiguiente.setText(R.string.preparate);

        //cargamos recursos para cuenta atras
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 60 seconds, parsed from a literal.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws its fill from the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms.
        long TIME_COUNT = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; the countdown stays paused until
                // continue is pressed.
                new DialogInfoClase9Entreno3(Pause_21.this);
            }
        });

        //salto automatico
        countDownTimer = new CountDownTimer(TIME_COUNT, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The countdown is not suspended in place: the first tick after a flag is set
                // cancels it, leaving timeRemaining at the last active value.
                if (!isPaused && !isCanceled) {

                    //actualizo la vista
                    textView.setText("" + millisUntilFinished / 1000);

                    //calculo el progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    //actualizo la barra
                    progressBar.setProgress(progress);

                    //guardo tiempo
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //si preferencia sonido esta activada, pito
                boolean isSoundOn = sharedPref.getBoolean("pito", true);
                // Both sound and voice default to on when the preference has never been saved.
                if (isSoundOn) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //inicializamos la barra
                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so Back from the next exercise does not return to this rest
                // screen.
                startActivity(new Intent(Pause_21.this, MainActivity21.class));
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses; its close and continue buttons only dismiss
                // it, so the countdown stays paused until continue is pressed.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the share chooser, so the countdown does not run out while
                // the user is in another app.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path, also reached from onStart through performClick: it speaks the
                // resume phrase, restarts the GIF, clears both flags and starts a new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, paused at 42350 ms, the new timer runs 42350 ms and the bar
                // continues from 42350 / 600 = 70.
                long TIME_COUNT = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking together and
                // opening MainActivity21 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the timer started in onCreate, but counting
                // from the saved remaining time.
                countDownTimer = new CountDownTimer(TIME_COUNT, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            //actualizo la vista
                            textView.setText("" + millisUntilFinished / 1000);

                            //calculo el progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            //actualizo la barra
                            progressBar.setProgress(progress);

                            //guardo tiempo
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        //preparate para nuevo ejer
                        boolean isSoundOn = sharedPref.getBoolean("pito", true);
                        if (isSoundOn) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //inicializamos la barra
                        progressBar.setProgress(0);

                        startActivity(new Intent(Pause_21.this, MainActivity21.class));
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                //voz pausa
                boolean isSpeechOn = sharedPref.getBoolean("voz", true);
                if (isSpeechOn) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                //preparate para nuevo ejer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Returns to the previous exercise screen; finish removes only this activity,
                // unlike finishAffinity in onFinish.
                startActivity(new Intent(Pause_21.this, MainActivity20.class));

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the next exercise at once, without the
                // whistle and without clearing earlier activities.
                isPaused = true;
                isCanceled = true;

                //preparate para nuevo ejer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                startActivity(new Intent(Pause_21.this, MainActivity21.class));

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so a resumed countdown also speaks the resume
            // phrase and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop animation
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog entirely in its constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so pending ticks stop the timer, then finishes this screen
                    // and opens the routine screen Clase13ActivityEntreno10.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown; dismissing the
        // dialog does not resume it.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID as a test device; the listener callbacks below are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards lifecycle events to the banner so it pauses, resumes and releases with the
        // activity.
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

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        boolean itemPurchased = false;
        SharedPreferences pref = getPreferenceObject();
        itemPurchased = pref.getBoolean(itemName, false);
        return itemPurchased;
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean Purchased) {
        // commit writes the value synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(itemName, Purchased).commit();
    }
}
