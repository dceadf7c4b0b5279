/*
 * Runs a 60-second rest countdown before a workout exercise. It shows the exercise title, a
 * looping GIF and a progress bar, then opens MainActivity20 when the time runs out. A shared pair
 * of flags, isPaused and isCanceled, controls the countdown: handlers that pause, leave or open
 * another screen set them, and onTick cancels the timer on its next tick once either is set.
 * Resuming never restarts the old timer; the continue handler builds a new one from timeRemaining.
 * The "pito" and "voz" default preferences gate the whistle and spoken cues, and stored
 * subscription flags decide whether an ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    /**
     * Both name fields are read from the same string resource in onCreate; ejercicio0Name is
     * spoken by the left button and ejercicioName by the right button and on finish.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the countdown; onTick cancels the running timer when it
     * sees this, and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit dialog) so any tick still pending cancels the
     * timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue handler builds its new timer
     * from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused is left paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Private file (mode 0) holding the subscription flags, separate from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /////////// temporizador
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Unknown ids read as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean flag) {
        getPreferenceEditObject().putBoolean(item_id, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name= getResources().getString(R.string.barra_m1_4);
        ejercicioName= getResources().getString(R.string.barra_m1_4);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        {
            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // If the asset cannot be read, the GIF view stays empty; startAnimation calls
            // elsewhere still run.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ignored) {
            }
        }

        ImageView icon = findViewById(R.id.ejer20);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_09);


        LinearLayout layoutInfo = findViewById(R.id.info);

        final String titulo2  = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2= ejercicioVideo;

        // Opens the detail screen with the exercise's title, description, GIF file and video id,
        // pausing the countdown first; it stays paused on return until the continue button is
        // pressed.
        layoutInfo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                        intent.putExtra("titulo", titulo2);
                        intent.putExtra("desc", desc2);
                        intent.putExtra("gif", gif2);
                        intent.putExtra("video", video2);
                        startActivity(intent);

                    }
                }
        );

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String duracion = "60";
        // Progress scales with this value: the divisor is duration*10 and the total is
        // duration*1000 ms, so the bar always starts at 100 whatever duration is set.
        duration = Integer.parseInt(duracion);   // Set the duration in seconds


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180.0f);      /////////  vuelta de 180 grados
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long DURATION = duration * 1000; // Duration in milliseconds


        ImageView layoutVideo = findViewById(R.id.buttonInfoClases);

        layoutVideo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClase9Entreno14 info = new DialogInfoClase9Entreno14(Pause_20.this);
                    }
                }
        );


        // A 100 ms interval means a pause takes effect within about a tenth of a second, because
        // pausing only sets a flag that the next tick acts on.
        countDownTimer = new CountDownTimer(DURATION, 100) { // Set the interval to 100 milliseconds

            public void onTick(long millisUntilFinished) {

                // When paused or cancelled, the tick stops this timer and leaves the last shown
                // number and progress on screen.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convert the time remaining to seconds and set it as text

                    // With duration 60 the divisor is 600, so 60000 ms left gives 100, 30000 gives
                    // 50, and under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress as a percentage
                    progressBar.setProgress(progress); // Set the progress of the ProgressBar


                    // Saved only while running, so after a pause it holds the value from the last
                    // tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            public void onFinish() {


                // Both cue preferences default to true, so whistle and voice play unless
                // explicitly turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2= ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }


                progressBar.setProgress(0); // Set the progress of the ProgressBar to 0%


                Intent resultIntent = new Intent(Pause_20.this, MainActivity20.class);

                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from the next workout screen does not return here.
                finishAffinity();
            }

        }.start();


        // Pauses the countdown and asks whether to leave the routine.
        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pause_20.DialogCerrarRutina dialog = new Pause_20.DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses the countdown and opens a plain-text share chooser; since isPaused is already set
        // when the activity stops, the countdown does not resume on return.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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


        ImageView layoutContinuar = findViewById(R.id.continuar);

        // Resumes by speaking a cue, restarting the GIF, clearing both flags and replacing the
        // timer with a fresh one; onStart also reaches this handler through performClick.
        layoutContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is built from the saved remaining time rather than resuming the old
                // one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so resuming with 30000 ms left
                // continues from 50 rather than starting again at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Set the interval to 100 milliseconds
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // Convert the time remaining to seconds and set it as text

                            int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress as a percentage
                            progressBar.setProgress(progress); // Set the progress of the ProgressBar


                            timeRemaining = millisUntilFinished;
                        }
                        else
                            cancel();

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName2= ejercicioName;
                            ttsManager.initQueue(ejercicioName2);
                        }

                        progressBar.setProgress(0); // Set the progress of the ProgressBar to 0%


                        Intent resultIntent = new Intent(Pause_20.this, MainActivity20.class);

                        startActivity(resultIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }

        });



        // Pausing only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the last saved value.
        ImageView layoutPause = findViewById(R.id.pausa);

        layoutPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });



        // Leaves for the previous workout screen; finish() closes only this activity, unlike the
        // finishAffinity used when the timer completes.
        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name2 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name2);
                }

                Intent resultIntent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        // Skips the rest and opens the same screen the finished countdown opens, speaking the
        // exercise name first.
        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(ejercicioName2);
                }

                Intent resultIntent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(resultIntent);
                overridePendingTransition(0, 0);
                finish();
            }

        });
    }

    /**
     * The GIF follows visibility. A running countdown is paused while the activity is stopped and
     * resumes here; one the user paused stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue handler so the resume cue, flag reset and new timer built
            // from timeRemaining match a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; if the user had already paused, resumeOnStart
        // stays false and the countdown stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; callers keep no reference to
     * the instance.
     */
    private class DialogCerrarRutina {


        /**
         * setCancelable(true) lets back or an outside tap dismiss the dialog like the close
         * button, with the countdown still paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);




            ImageView buttonCerrar=dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);
            // Closing or continuing only dismisses the dialog; isPaused stays true, so the
            // countdown remains stopped until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting marks the countdown cancelled so no pending tick updates views, then
            // finishes this activity and opens Clase12ActivityEntreno7.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));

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
     * Back never leaves directly: it pauses the countdown and shows the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        Pause_20.DialogCerrarRutina dialog = new Pause_20.DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request registers DEVICE_ID as a test device; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner so it resumes work while the activity is in the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner's work while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
