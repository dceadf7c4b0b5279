/*
 * Runs a 60-second rest countdown before the next exercise in a workout, showing that exercise's
 * title, its animated GIF from assets, a rotated progress bar and a seconds readout. A
 * CountDownTimer ticking every 100 ms records timeRemaining and checks the shared isPaused and
 * isCanceled flags: any button that sets isPaused makes the next tick cancel the timer, and
 * Continue starts a fresh timer from timeRemaining. When a timer finishes it may whistle and speak
 * the exercise name, then opens MainActivity7 and calls finishAffinity. The arrow buttons jump to
 * MainActivity6 or MainActivity7 at once, and onStop and onStart pause and resume a running
 * countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {
    /**
     * ejercicioName is both shown as the title and spoken when moving forward; ejercicio0Name is
     * spoken only when the left arrow goes to MainActivity6.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;
    /**
     * Name of the preferences file holding the subscription flags; mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An unstored key reads as false, so without a saved purchase flag the banner ad is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences myPrefs = getPreferenceObject();
        return myPrefs.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the start time and is also the divisor that scales the
     * progress bar in every onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown; a running timer cancels itself on its
     * next tick when this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by arrow or exit, so a live timer stops and onStop does not arm
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by a running tick; Continue starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotation never recreates the activity and restarts the countdown
        // from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_34);

        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView.setBytes takes the whole file, so the asset is read fully into memory
        // first; if the asset cannot be opened the view is left without animation.
        try {
            byte[] bytes;
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF is optional; continue without it
        }
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Open the exercise details (title, description, GIF, video)
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when onStop runs, resumeOnStart stays false; on
                // return from the details screen the countdown stays stopped until Continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_7.this, DetailActCls.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Only the monthly flag decides here: when it is false the banner is loaded whatever the
        // biyearly or yearly flags hold, and the nested checks only hide the same view again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner = findViewById(R.id.av_bottom_banner);
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner = findViewById(R.id.av_bottom_banner);
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // AD BOTTOM
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();
        }
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds of rest.
        duration = Integer.parseInt(("60")); // Pause 60 Seconds
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees so the shrinking progress value drains from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //for speech
        ttsManager = new TTSManager();
        // Initialised before any timer or button can call initQueue.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms total countdown.
        long startTime = duration*1000;
        // ------Info- Ejercicio--------------->>
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing first means the countdown cancels on its next tick while the dialog is
                // open.
                new DialogInfoClase9Entreno8(Pause_7.this);
            }
        });

        //Clock CountDown
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // While paused or canceled the tick calls cancel() instead of updating, so
                // timeRemaining keeps the last running value for Continue.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0..100 with duration 60: 60000 / 600 = 100, 30000 /
                    // 600 = 50, 599 / 600 = 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress); //start with rotation
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and voice play unless the
                // setting was stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String SName = ejercicioName;
                    ttsManager.initQueue(SName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task with the
                // same affinity, leaving MainActivity7 on its own.
                finishAffinity();
            }
        }.start();
        // ------CerrarRutina--------------->>
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; the countdown stays stopped after the dialog
                // closes until Continue is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // -----SHARE---->>
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and offers a plain-text share of the app's store page
                // through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // -----CONTINUE---->>
        ImageView buttonCon = (ImageView) findViewById(R.id.continuar);
        buttonCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume phrase before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String SName1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SName1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before the new one starts so that two timers never
                // tick together and both run onFinish, which would launch MainActivity7 twice.
                long continueTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one must
                // be made to both.
                countDownTimer = new CountDownTimer(continueTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 60 here, so the bar keeps the same scale as before
                            // the pause.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress); //start with rotation
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String SName2 = ejercicioName;
                            ttsManager.initQueue(SName2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // -----PAUSA---->>
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and stops the GIF; the running timer notices at its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String SName2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(SName2);
                }
            }
        });

        // ----LEFT-ANTERIOR---->>
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so a live timer cancels and onStop does not arm
                // resumeOnStart; only this activity is finished, unlike the finishAffinity in
                // onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String SName3 = ejercicio0Name;
                    ttsManager.initQueue(SName3);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        // ----RIGHT---->>
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // Skips the remaining rest and goes straight to MainActivity7, speaking the
                // exercise name as onFinish does.
                if (sharedPref.getBoolean("voz", true)) {
                    String SName3 = ejercicioName;
                    ttsManager.initQueue(SName3);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first display as well as on return, restarting the GIF that onStop stopped.
        gifImageView.startAnimation();
        // Resuming goes through the Continue button's listener, so it also speaks the resume
        // phrase and builds a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is remembered; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is set in onCreate, which always runs before onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG CerrarRutina
    private class DialogCerrarRutina {
        /**
         * The close icon and Continuar only dismiss the dialog, so the countdown remains paused
         * until the screen's own Continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way as Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so a live timer stops at its next tick, then
                    // closes this screen and opens Clase12ActivityEntreno16.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                }
            });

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
     * Loads the banner with a request that registers DEVICE_ID as a test device; both listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        super.onResume();
        // Forwards the activity lifecycle to the AdView; mBottomBanner is set in either branch of
        // onCreate, and the null check covers findViewById returning null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
