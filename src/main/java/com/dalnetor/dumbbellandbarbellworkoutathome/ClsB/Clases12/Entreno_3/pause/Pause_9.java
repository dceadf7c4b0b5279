/*
 * Runs a 90-second rest screen before the next exercise of a routine, showing that exercise's name
 * and animated GIF and giving whistle and voice cues. onCreate wires every view and starts a
 * CountDownTimer whose ticks update the seconds label, the progress bar and timeRemaining. The
 * isPaused and isCanceled flags make a running timer cancel itself on its next tick, and the
 * continue button builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to
 * pause and resume across visibility changes. When the count ends, or an arrow is pressed, control
 * moves to MainActivity9 or MainActivity8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

        private TextView textView;
        /**
         * Rest length in seconds, parsed as 90 in onCreate; it sets both the timer length and the
         * divisor that scales ticks to progress.
         */
        private int duration;
        private ProgressBar progressBar;
        private SharedPreferences sharedPref;
        String ejercicioName;String ejercicio0Name;
        private AdView mBottomBanner;
        /**
         * Subscription flags are read from this private file, which is separate from the default
         * preferences that hold the "pito" and "voz" cue switches.
         */
        public static final String PREF_FILE = "MyPrfDB";
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        private TTSManager ttsManager = null;
        /**
         * Shared by every listener and both timers: while either flag is true, the next tick
         * cancels the timer instead of updating the views.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last accepted tick; the continue button restarts the countdown
         * from this value.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when it interrupts a running count, so that onStart can resume it
         * once.
         */
        private boolean resumeOnStart = false;

    String ejercicioDesc;String ejercicioGif;String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider);
            // ejercicio0Name is spoken when the left arrow returns to the earlier exercise;
            // ejercicioName is the upcoming exercise, spoken on finish and on the right arrow.
            ejercicio0Name = getResources().getString(R.string.man_m3_6);
            ejercicioName = getResources().getString(R.string.barra_m3_1);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
            ejercicioGif = "barra_m3_1.gif";ejercicioVideo = "UXKtMxFOe6M";

            TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view; on an IOException the view is left
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

            ImageView image = findViewById(R.id.ejer9);
            image.setImageResource(R.drawable.ic_ejercicios);
            image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
            ImageView imageView1 = findViewById(R.id.image);
            imageView1.setImageResource(R.drawable.clases_b_03);

            // Final copies let the anonymous listener below read these values.
            final String titulo = ejercicioName; final String desc = ejercicioDesc;
            final String gif = ejercicioGif; final String video = ejercicioVideo;

            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    // Opening the detail screen pauses the count. onStop then sees isPaused
                    // already true and leaves resumeOnStart false, so the timer stays paused after
                    // returning until continue is pressed.
                    isPaused = true;
                    Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);
                }
            });

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // A true monthly flag hides the banner on its own, whatever the other two flags hold;
            // ads are requested only when the monthly flag is false.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }

            TextView textPausa = findViewById(R.id.textPausa);
            textPausa.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            duration = Integer.parseInt("90");

            progressBar = findViewById(R.id.progressBar);
            // Rotating 180 degrees makes the bar shrink from the opposite side as progress falls.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);

            ttsManager = new TTSManager();
            ttsManager.init(this);

            // For 90 seconds this gives 90000 ms.
            long duracion = 1000 * duration;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The count is paused before the info dialog is built.
                isPaused = true;
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_9.this);
            }
        });

            // The timer ticks every 100 ms, and its callbacks close over the shared flags and
            // fields.
            countDownTimer = new CountDownTimer(duracion,100) {
                @Override
                public void onTick(long l) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(l / 1000));
                        // The result runs from 100 down to 0. For example, with l = 45000 and
                        // duration = 90, 45000 / 900 gives 50.
                        int progress = (int) (l / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = l; // save the remaining time
                    } else {
                        // A pause or cancel takes effect here on the next tick. timeRemaining
                        // keeps its last value for a later resume.
                        cancel();
                    }
                }
                @Override
                public void onFinish() {
                    // Both cues default to on when the preference has never been set.
                    if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                    if (sharedPref.getBoolean("voz", true)) {String speakText = ejercicioName;ttsManager.initQueue(speakText);}
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_9.this, MainActivity9.class);startActivity(intent);
                    // finishAffinity closes this activity and the ones below it in the task, so
                    // the next exercise screen starts without them behind it.
                    overridePendingTransition(0, 0);finishAffinity();
                }
            }.start();

            ImageView buttonClose = findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogCerrarRutina Alert_dialog= new DialogCerrarRutina(Pause_9.this);gifImageView.stopAnimation();isPaused = true;
                }
            });

            ImageView buttonShare = findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

            ImageView continuar = findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume cue is spoken before the count restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
                gifImageView.startAnimation();isPaused = false;isCanceled = false;
                // Resuming starts from the value saved at the last tick before the pause, not from
                // the full 90 seconds.
                long duracion = timeRemaining;
                // The old timer is cancelled first so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // duration still holds the full length, so the bar resumes at the same
                            // fraction where it stopped.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l; // save the remaining time
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {String speakText = ejercicioName;ttsManager.initQueue(speakText);}
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);startActivity(intent);
                        overridePendingTransition(0, 0);finishAffinity();
                    }
                }.start();
            }});

            ImageView buttonPausa = findViewById(R.id.pausa);
            buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set here; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
            }});

            ImageView left = findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled as well stops the timer before this screen hands over to
                    // the previous exercise.
                    isPaused = true;isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String speakText = ejercicio0Name;
                        ttsManager.initQueue(speakText);
                    }
                    Intent intent = new Intent(Pause_9.this, MainActivity8.class);startActivity(intent);
                    overridePendingTransition(0, 0);finish();
                }
            });

            ImageView right = findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipping ahead speaks the upcoming exercise and opens it without waiting for
                    // the count. finish closes only this screen, unlike finishAffinity in
                    // onFinish.
                    isPaused = true;isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String speakText = ejercicioName;
                        ttsManager.initQueue(speakText);
                    }
                    Intent intent = new Intent(Pause_9.this, MainActivity9.class);startActivity(intent);
                    overridePendingTransition(0, 0);finish();
                }
            });


        }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click on continue reuses its logic to rebuild the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is running is marked for resuming; one paused by the user stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

        @Override
    public void onBackPressed() {
            // Back shows the quit dialog and pauses the count instead of leaving directly.
            DialogCerrarRutina Alert_dialog= new DialogCerrarRutina(Pause_9.this);gifImageView.stopAnimation();isPaused = true;
        }

    /**
     * Builds and shows a quit-routine dialog as soon as it is constructed. Dismissing it leaves
     * the count paused, so the user must press continue to resume.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
            // Tapping outside or pressing back closes the dialog, just like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrarButton = dialog.findViewById(R.id.buttonCerrar);
            final Button salirButton = dialog.findViewById(R.id.buttonSalir);
            final Button continuarButton = dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling before finish ensures that a pending tick cannot restart
                    // anything, and the routine's main screen opens in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks the stored device ID as a test device.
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
        // The ad view follows the activity's resume, pause and destroy calls; the null check
        // covers the case where the banner field was never assigned.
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
